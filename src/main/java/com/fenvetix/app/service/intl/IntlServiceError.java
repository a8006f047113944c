/*
 * Value object for one error code string from the international service, with an optional message.
 */
package com.fenvetix.app.service.intl;

public class IntlServiceError {
	// Private Data
	private static final String EMPTY_ERROR_CODE = "client.reserved.unknown";
	private final String mCode;
	private final String mMessage;
	
	public IntlServiceError(String code, String message) {
		mCode = code;
		mMessage = message;
	}
	public IntlServiceError(String code) {
		this(code, null);
	}

	/**
	 * Stands for an error element with no text; IntlServiceErrorMap maps it to UNKNOWN.
	 */
	public static IntlServiceError getEmptyError() {
		return new IntlServiceError(EMPTY_ERROR_CODE);
	}
	
	public String getCode() {
		return mCode;
	}
	
	public String getMessage() {
		return mMessage;
	}
	
	@Override
	public boolean equals(Object e) {
		return (e != null && e instanceof IntlServiceError
				&& ((IntlServiceError) e).getCode().equals(getCode()));
	}
	
	@Override
	public int hashCode() {
		// With a null message the hash is just the code's hash; when a message is set, its hash is
		// added to it.
		return (mMessage == null) ? mCode.hashCode() : mMessage.hashCode() + mCode.hashCode();
	}
}
