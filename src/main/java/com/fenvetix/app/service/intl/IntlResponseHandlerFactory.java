/*
 * Builds a ResponseHandler for each ServiceResponse by pairing the response with a ResponseParser,
 * which the injected factory creates from the response's reader. The handler treats response code
 * 200 as success and returns the parser's payload cast to the caller's type; any other code counts
 * as an error. Code 500 becomes a single UNKNOWN error, while other codes have the parser's
 * IntlServiceError list translated through IntlServiceErrorMap.
 */
package com.fenvetix.app.service.intl;

import com.fenvetix.app.service.exception.BcServiceErrorCode;
import com.fenvetix.app.service.util.ResponseHandler;
import com.fenvetix.app.service.util.ResponseHandlerFactory;
import com.fenvetix.app.service.util.ResponseParser;
import com.fenvetix.app.service.util.ResponseParserFactory;
import com.fenvetix.app.service.util.ServiceResponse;
import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.List;

public class IntlResponseHandlerFactory implements ResponseHandlerFactory {
	private ResponseParserFactory mResponseParserFactory;

	@Inject
	public IntlResponseHandlerFactory(
			ResponseParserFactory responseParserFactory) {
		mResponseParserFactory = responseParserFactory;
	}
	
	@Override
	public ResponseHandler create(ServiceResponse response) {
		// The parser is created here, before anything asks for the payload or the errors.
		return new IntlResponseHandler(
				mResponseParserFactory.create(response.getResponseReader()),
				response);
	}

	private static class IntlResponseHandler implements ResponseHandler {
		private ServiceResponse mResponse;
		private ResponseParser mResponseParser;

		private IntlResponseHandler(ResponseParser responseParser, ServiceResponse response) {
			mResponse = response;
			mResponseParser = responseParser;
		}

		@Override
		public <T> T getResponseObject() {
			// Unchecked cast: if the caller's T differs from the parser's payload type, a
			// ClassCastException appears where the result is used.
			@SuppressWarnings("unchecked")
			T response = (200 != mResponse.getResponseCode()) ? null : (T) mResponseParser.getPayloadObject();
			return response;
		}

		@Override
		public boolean hasErrors() {
			return 200 != mResponse.getResponseCode();
		}
		
		@Override
		public List<BcServiceErrorCode> getErrors() {
			// For a code such as 400, the parser's error strings are mapped one by one; a null
			// list from the parser stays null.
			return (500 == mResponse.getResponseCode()) ? getServerErrorList() : mapErrors(mResponseParser.getErrors());
		}

		private List<BcServiceErrorCode> getServerErrorList() {
			List<BcServiceErrorCode> l = new ArrayList<BcServiceErrorCode>(1);
			l.add(BcServiceErrorCode.UNKNOWN);
			return l;
		}
		
		List<BcServiceErrorCode> mapErrors(List<IntlServiceError> errors) {
			List<BcServiceErrorCode> mappedErrors;
			if(errors == null) {
				mappedErrors = null;
			} else {
				mappedErrors = new ArrayList<BcServiceErrorCode>(errors.size());
				for(IntlServiceError e: errors) {
					mappedErrors.add(mapError(e));
				}
			}
			return mappedErrors;
		}
		
		BcServiceErrorCode mapError(IntlServiceError e) {
			return IntlServiceErrorMap.mapError(e);
		}
	}
}
