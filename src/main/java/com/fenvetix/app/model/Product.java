package com.fenvetix.app.model;

/**
 * One product search result. Prices are whole units as text, e.g. "19".
 */
public class Product {

	private String title;
	private String url;
	private String snippet;
	private String photoUrl;
	private String minPrice;
	private String maxPrice;
	private int editorRating;

	public void setTitle(String title) {
		this.title = title;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setSnippet(String snippet) {
		this.snippet = snippet;
	}

	public void setPhotoUrl(String photoUrl) {
		this.photoUrl = photoUrl;
	}

	public void setMinPrice(String minPrice) {
		this.minPrice = minPrice;
	}

	public void setMaxPrice(String maxPrice) {
		this.maxPrice = maxPrice;
	}

	public void setEditorRating(int editorRating) {
		this.editorRating = editorRating;
	}
}
