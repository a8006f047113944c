package com.fenvetix.app.model;

/**
 * A product category of the search screen: a name and the URL of its page.
 */
public class ProductCategory {

	private String name;
	private String url;

	public void setName(String name) {
		this.name = name;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getUrl() {
		return url;
	}

	/**
	 * The name, as a list of categories shows it.
	 */
	@Override
	public String toString() {
		return name;
	}
}
