/*
 * Runs a paged product search. The search terms and page number become a query and a start index,
 * and the base class performs the call. The results are then stamped with the page number and page
 * size so callers can page through them.
 */
package com.fenvetix.app.service;

import com.fenvetix.app.model.ProductSearchResults;
import com.fenvetix.app.service.util.ResponseHandlerFactory;
import com.fenvetix.app.service.util.ServiceExecutor;
import com.google.inject.Inject;
import com.google.inject.name.Named;

import java.util.HashMap;
import java.util.Map;

public class ProductSearch extends BcServiceBase<ProductSearchResults> implements BcService<ProductSearchResults> {
	public enum Keys {
		STARTINDEX("startIndex"), TERMS("q");

		private String key;

		private Keys(final String key) {
			this.key = key;
		}

		@Override
		public String toString() {
			return key;
		}
	}

	private String mSearchTerms;
	private int mCurrPage = 0;
	/**
	 * Fixed page size. The start index sent is the page number times this value.
	 */
	private final int ITEMS_PER_PAGE = 20;
	
	@Inject
	public ProductSearch (
			@Named("ProductSearchConfig") ServiceConfig serviceConfig,
			ServiceExecutor serviceExecutor,
            @Named("ProductSearchResponse") ResponseHandlerFactory responseHandlerFactory) {

        super(serviceConfig, serviceExecutor, responseHandlerFactory);
	}
	
	/**
	 * This service needs to set some extra fields after the execution, so this will override
	 * the basic return and set the extra fields.
	 */
	@Override
	public ProductSearchResults execute() throws Exception {
		ProductSearchResults resp = super.execute();
		// Page data is set after parsing because the response handler has no access to this
		// request's paging.
		resp.setPageNum(mCurrPage);
		resp.setPerPage(ITEMS_PER_PAGE);
		return resp;
	}
	
	public void setSearchTerms(String searchTerms) {
		mSearchTerms = searchTerms;
	}
	
	public int setPageNum(int pageNum) {
		mCurrPage = pageNum;
		return pageNum;
	}
	
	public int getPageNum() {
		return mCurrPage;
	}

    @Override
    public Map<String, String> getRequestParams() {
		Map<String, String> params = new HashMap<String, String>();
		// A null search term is put into the map as a null value.
		params.put(Keys.TERMS.toString(), mSearchTerms);
		// Zero-based paging: page 0 starts at index 0 and page 3 at index 60.
		params.put(Keys.STARTINDEX.toString(), String.format("%d", mCurrPage * ITEMS_PER_PAGE));
    	return params;
    }

}
