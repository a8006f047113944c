/*
 * Fetches the member through its own executor and handler, looks up one child by id, and returns
 * that child's update date. It repeats the base-class flow instead of extending it and sends no
 * request parameters. Every failure throws a BcServiceExceptionSet: handler errors, a null member
 * or an unknown child.
 */
package com.fenvetix.app.service;

import com.fenvetix.app.model.Child;
import com.fenvetix.app.model.Member;
import com.fenvetix.app.service.exception.BcServiceErrorCode;
import com.fenvetix.app.service.exception.BcServiceExceptionSet;
import com.fenvetix.app.service.util.ResponseHandler;
import com.fenvetix.app.service.util.ResponseHandlerFactory;
import com.fenvetix.app.service.util.ServiceExecutor;
import com.fenvetix.app.service.util.ServiceResponse;
import com.google.inject.Inject;
import com.google.inject.name.Named;

import java.util.HashMap;
import java.util.Map;

import org.joda.time.DateTime;

public class GetChildUpdateTs implements BcService<DateTime> {
	private ServiceConfig mServiceConfig;
	private ServiceExecutor mServiceExecutor;
	private ResponseHandlerFactory mResponseHandlerFactory;
	/**
	 * Must be set before execute. It is used only for the lookup in the parsed member and is not
	 * sent in the request.
	 */
	private Long mChildId;
	private Map<String, String> requestParams = new HashMap<String, String>(1);
	private ServiceResponse mResponse;

	@Inject
	public GetChildUpdateTs (
			@Named("ChildUpdateTsConfig") ServiceConfig serviceConfig,
			ServiceExecutor serviceExecutor,
			@Named("MemberResponse") ResponseHandlerFactory responseHandlerFactory) {
		mServiceConfig = serviceConfig;
		mServiceExecutor = serviceExecutor;
		mResponseHandlerFactory = responseHandlerFactory;
	}
	
	@Override
	@SuppressWarnings("unchecked")
	public DateTime execute() throws Exception {
		// mResponse is stored before the error check, so getRawResponse also reflects failed
		// calls.
		mResponse = mServiceExecutor.executeService(mServiceConfig, getRequestParams());
		ResponseHandler responseHandler = mResponseHandlerFactory.create(mResponse);
		if (responseHandler.hasErrors()) {
			throw new BcServiceExceptionSet(responseHandler.getErrors());
		}
		Member m = (Member)responseHandler.getResponseObject();
		if (m != null) {
			Child child = m.getChild(mChildId);
			// A child found with a null update date returns null instead of being reported
			// missing.
			if (child != null)
				return child.getUpdateDate();
		}
		// Reached when the member is null or has no child with mChildId.
		throw new BcServiceExceptionSet(BcServiceErrorCode.MISSING_CHILD);
	}

	@Override
	public String getRawResponse() {
		return (mResponse == null) ? null : mResponse.getRawResponse();
	}

	public void setChildId(Long childId) {
		mChildId = childId;
	}

	protected Map<String, String> getRequestParams() {
		return new HashMap<String, String>(0);
	}
}
