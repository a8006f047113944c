/*
 * Builds a handler that reports only the HTTP status: the status code is the response object, any
 * code other than 200 counts as an error, and no error list is given.
 */
package com.fenvetix.app.service.util;

import com.fenvetix.app.service.exception.BcServiceErrorCode;

import java.util.List;

public class ImageUploadResponseHandlerFactory implements
		ResponseHandlerFactory {

	@Override
	public ResponseHandler create(final ServiceResponse response) {
        return  new ResponseHandler() {
            @Override
            public Integer getResponseObject() {
                return response.getResponseCode();
            }
            @Override
            public boolean hasErrors() {
                return response.getResponseCode() != 200;
            }
            @Override
            public List<BcServiceErrorCode> getErrors() {
                // Always null; callers must rely on hasErrors.
                return null;
            }
        };
	}

}
