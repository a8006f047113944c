/*
 * Concrete service exception carrying an error code or message; each constructor just delegates to
 * the base class.
 */
package com.fenvetix.app.service.exception;

public class BcServiceException extends BcServiceExceptionBase {
	public BcServiceException() {
		super();
	}

	public BcServiceException(final String message) {
		super(message);
	}

	public BcServiceException(BcServiceErrorCode error) {
		super(error);
	}
}
