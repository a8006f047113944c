/*
 * Holds one page of web search entries along with the total hit count, current page number and
 * page size.
 */
package com.fenvetix.app.model;

import java.util.ArrayList;
import java.util.List;

public class WebSearchResults {

	private List<WebEntry> resultsList;
	private int numResults, pageNum = 1, perPage = 1;
	
	public WebSearchResults(int totalResults)
	{
		numResults = totalResults;
		// The total count only sets the list's initial capacity; the list starts empty, and a
		// negative count throws IllegalArgumentException.
		resultsList = new ArrayList<WebEntry>(totalResults);
	}

	public WebSearchResults(int totalResults, int currResultCount)
	{
		numResults = totalResults;
		resultsList = new ArrayList<WebEntry>(currResultCount);
	}
	
	public List<WebEntry> getResultsList() {
		return resultsList;
	}

	public void addEntry(WebEntry entry) {
		resultsList.add(entry);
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
		// Ceiling division, e.g. 21 results at 10 per page give 3 pages, and 0 results give 0.
		return (int)Math.ceil((double) this.numResults / this.perPage);
	}
	
	public int getNumResults(){
		return this.numResults;
	}
}
