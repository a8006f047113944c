/*
 * Turns a ServiceResponse into a ResponseHandler: the injected ResponseParserFactory builds a
 * parser over the response's reader, and the nested handler reads the payload and errors through
 * that parser. Errors come back as UsServiceError values and are translated one by one into
 * BcServiceErrorCode through UsServiceErrorMap, so an error no entry matches becomes UNKNOWN.
 */
package com.fenvetix.app.service.us;

import com.fenvetix.app.service.exception.BcServiceErrorCode;
import com.fenvetix.app.service.util.ResponseHandler;
import com.fenvetix.app.service.util.ResponseHandlerFactory;
import com.fenvetix.app.service.util.ResponseParser;
import com.fenvetix.app.service.util.ResponseParserFactory;
import com.fenvetix.app.service.util.ServiceResponse;
import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.List;

public class UsResponseHandlerFactory implements ResponseHandlerFactory {

	private ResponseParserFactory mResponseParserFactory;
	
	@Inject
	public UsResponseHandlerFactory(ResponseParserFactory responseParserFactory) {
		mResponseParserFactory = responseParserFactory;
	}

	@Override	
	public ResponseHandler create(ServiceResponse response) {
		
		// A new handler is built for each response, so no handler state is shared between
		// responses.
		return new UsResponseHandler(mResponseParserFactory.create(response.getResponseReader()), response);
		
	}
	
	private static class UsResponseHandler implements ResponseHandler {
		
		private ServiceResponse mResponse;
		private ResponseParser mResponseParser;
		
		private UsResponseHandler(ResponseParser responseParser, ServiceResponse response) {
			
			mResponse = response;
			mResponseParser = responseParser;
			
		}

		@SuppressWarnings("unchecked") @Override
		public <T> T getResponseObject() {
			// Unchecked cast: the caller's T must match the object the parser produced, or a
			// ClassCastException appears where the result is assigned.
			return (T)mResponseParser.getPayloadObject();
		}

		@Override
		public boolean hasErrors() {
			
			// Errors are parsed and mapped again on every call rather than cached.
			return getErrors().size() > 0;
			
		}

		@Override
		public List<BcServiceErrorCode> getErrors() {
			
			return mapErrors(mResponseParser.<UsServiceError>getErrors());
			
		}
		
		/**
		 * A null list stays null; otherwise order and size are kept, one mapped code per input
		 * error, duplicates included.
		 */
		List<BcServiceErrorCode> mapErrors(List<UsServiceError> errors) {
			
			List<BcServiceErrorCode> mappedErrors;
			if( errors==null ) {
				mappedErrors = null;
			} else {
				mappedErrors = new ArrayList<BcServiceErrorCode>(errors.size());
				for( UsServiceError e : errors ) {
					mappedErrors.add(mapError(e));
				}
			}
			return mappedErrors;
			
		}
		
		BcServiceErrorCode mapError(UsServiceError e) {

			// Both code and message take part, e.g. code 1 with a message containing "account is
			// locked" gives ACCOUNT_LOCKED.
			return UsServiceErrorMap.findByCodeAndMessage(e.getCode(), e.getMessage());
					
		}
		
	}

}
