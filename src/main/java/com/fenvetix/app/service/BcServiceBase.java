/*
 * Runs a configured service call in a fixed sequence. The executor sends the subclass's request
 * parameters with the service config, and the factory wraps the response in a handler. Any handler
 * errors are thrown together as one exception; otherwise the handler's parsed object is returned.
 * The last response is kept so getRawResponse can expose it afterwards.
 */
package com.fenvetix.app.service;

import com.fenvetix.app.service.exception.BcServiceExceptionSet;
import com.fenvetix.app.service.util.ResponseHandler;
import com.fenvetix.app.service.util.ResponseHandlerFactory;
import com.fenvetix.app.service.util.ServiceExecutor;
import com.fenvetix.app.service.util.ServiceResponse;

import java.util.Map;

public abstract class BcServiceBase<T> implements BcService<T> {
	/**
	 * Null until execute has run. It is replaced on each call and is set even when the handler
	 * then reports errors.
	 */
	protected ServiceResponse mResponse;
	private ServiceConfig mServiceConfig;
	private ServiceExecutor mServiceExecutor;
    private ResponseHandlerFactory mResponseHandlerFactory;

    public BcServiceBase (
            ServiceConfig serviceConfig,
            ServiceExecutor serviceExecutor,
            ResponseHandlerFactory responseHandlerFactory) {
        mServiceConfig = serviceConfig;
        mServiceExecutor = serviceExecutor;
        mResponseHandlerFactory = responseHandlerFactory;
    }

    @Override
    @SuppressWarnings("unchecked")
	public <T> T execute() throws Exception {
        mResponse = getServiceExecutor().executeService(getServiceConfig(), getRequestParams());
        ResponseHandler responseHandler = getResponseHandlerFactory().create(mResponse);
        if (responseHandler.hasErrors()) {
            // Thrown after mResponse is stored, so the raw text of a failed reply stays available.
            throw new BcServiceExceptionSet(responseHandler.getErrors());
        }

        // The cast is unchecked, so a type mismatch shows up as a ClassCastException only where
        // the caller uses the result.
        return (T)responseHandler.getResponseObject();
    }

	@Override
	public String getRawResponse() {
		return (mResponse == null) ? null : mResponse.getRawResponse();
	}
	
	protected ServiceResponse getResponse() {
		return mResponse;
	}
	
	protected ServiceConfig getServiceConfig() {
		return mServiceConfig;
	}

	protected ServiceExecutor getServiceExecutor() {
		return mServiceExecutor;
	}

    protected ResponseHandlerFactory getResponseHandlerFactory() {
        return mResponseHandlerFactory;
    }

    /**
     * Subclasses supply the parameters sent with each call. They are read once per execute.
     */
    abstract protected Map<String, String> getRequestParams();
}
