/*
 * Collects one page of product search results together with the total hit count and the paging
 * settings used to work out the page count.
 */
package com.fenvetix.app.model;

import java.util.ArrayList;
import java.util.List;

public class ProductSearchResults {

	private List<Product> productList;
	private int numResults, pageNum = 1, perPage = 1;
	
	public ProductSearchResults(int totalResults)
	{
		numResults = totalResults;
		productList = new ArrayList<Product>(totalResults);
	}

	public ProductSearchResults(int totalResults, int currResultCount)
	{
		numResults = totalResults;
		productList = new ArrayList<Product>(currResultCount);
	}
	
	public List<Product> getProductList() {
		return productList;
	}

	public void addProduct(Product product) {
		productList.add(product);
	}
	
	public void setPageNum(int pageNum){
		this.pageNum = pageNum;
	}
	
	public int getPageNum(){
		return this.pageNum;
	}
	
	public void setPerPage(int perPage){
		this.perPage = perPage;
	}
	
	public int getPerPage(){
		return this.perPage;
	}
	
	public int getTotalPages(){
		// Rounds up, e.g. 45 results at 10 per page give 5 pages; perPage defaults to 1, so until
		// it is set this equals numResults.
		return (int)Math.ceil((double) this.numResults / this.perPage);
	}
	
	public int getNumResults(){
		return this.numResults;
	}
}
