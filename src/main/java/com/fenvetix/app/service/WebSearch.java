/*
 * Runs one page of a web search. getRequestParams sends the search terms as q together with a
 * zero-based start index derived from the current page. execute then stamps the returned results
 * with a one-based page number and the fixed page size. The page set with setPageNum is zero-based
 * and persists between calls, so callers step it between executes to walk through the results.
 */
package com.fenvetix.app.service;

import com.fenvetix.app.model.WebSearchResults;
import com.fenvetix.app.service.util.ResponseHandlerFactory;
import com.fenvetix.app.service.util.ServiceExecutor;
import com.google.inject.Inject;
import com.google.inject.name.Named;

import java.util.HashMap;
import java.util.Map;

public class WebSearch extends BcServiceBase<WebSearchResults> implements BcService<WebSearchResults> {
	public enum Keys {
		STARTINDEX ("startIndex"),
		TERMS ("q");
		
		private String key;
		
		private Keys(String key) {
			this.key = key;
		}
				
		@Override
		public String toString() {
			return key;
		}
	}
	
	private String mSearchTerms;
	private int	   mCurrPage = 0;
	/**
	 * Page size, used both to compute the start index and to label the results.
	 */
	private final int ITEMS_PER_PAGE = 20;

	@Inject
	public WebSearch(
			@Named("WebSearchConfig") ServiceConfig serviceConfig,
			ServiceExecutor serviceExecutor,
			@Named("WebSearchResponse") ResponseHandlerFactory responseHandlerFactory) {
		super(serviceConfig, serviceExecutor, responseHandlerFactory);
	}

	@Override
	public WebSearchResults execute() throws Exception {
		// Page number and page size are added to the results locally; they are not read from the
		// response. The results count pages from 1, as their page count does.
		WebSearchResults results = super.execute();
		results.setPageNum(mCurrPage + 1);
		results.setPerPage(ITEMS_PER_PAGE);
		return results;
	}
	
	public void setSearchTerms(String searchTerms) {
		mSearchTerms = searchTerms;
	}
	
	/**
	 * Stores the zero-based page as given and returns that same value.
	 */
	public int setPageNum(int currPage) {
		return mCurrPage = currPage;
	}
	
	public int getPageNum() {
		return mCurrPage;
	}
	
	@Override
	public Map<String, String> getRequestParams() {
		Map<String, String> params = new HashMap<String, String>();
		params.put(Keys.TERMS.toString(), mSearchTerms);
		// Example: page 0 sends startIndex 0 and page 3 sends 60, which execute then reports as
		// page 4 with 20 items per page.
		params.put(Keys.STARTINDEX.toString(), String.format("%d", mCurrPage * ITEMS_PER_PAGE)); //$NON-NLS-1$
		return params;
	}
}
