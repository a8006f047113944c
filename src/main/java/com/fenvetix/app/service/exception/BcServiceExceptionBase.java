/*
 * Base service exception holding a single error code, which defaults to UNKNOWN when none is given
 * or only a message is given.
 */
package com.fenvetix.app.service.exception;

public class BcServiceExceptionBase extends Exception {
	private final BcServiceErrorCode error;

	public BcServiceExceptionBase() {
		// default to unknown error code
		this.error = BcServiceErrorCode.UNKNOWN;
	}

	public BcServiceExceptionBase(String message) {
		super(message);
		this.error = BcServiceErrorCode.UNKNOWN;
	}

	public BcServiceExceptionBase(BcServiceErrorCode error) {
		this.error = error;
	}

	/**
	 * Enum constants are singletons, so identity comparison is enough here; a null argument never
	 * matches.
	 */
	public boolean hasErrorCode(BcServiceErrorCode error) {
		return (error != null && this.error == error);
	}

	public BcServiceErrorCode getErrorCode(){
		return error;
	}
}
