/*
 * Holds one numeric error code and message read from a US service response; getEmptyError builds
 * the placeholder used when no usable error is found.
 */
package com.fenvetix.app.service.us;

public class UsServiceError {

	private final int code;
	private final String message;

	public UsServiceError(int code, String message) {
		this.code = code;
		this.message = message;
	}

	public static UsServiceError getEmptyError() {
		// Uses code 15000 from EMPTY_ERROR, and "Empty error" matches that entry's pattern, so the
		// placeholder maps to UNKNOWN.
		return new UsServiceError(UsServiceErrorMap.EMPTY_ERROR.getCode(), "Empty error");
	}

	public int getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}

	public boolean equals(Object e) {
		return (e != null) && (e instanceof UsServiceError) && (code == ((UsServiceError)e).getCode());
	} 

	public int hashCode() {
		return (message == null) ? (code) : (message.hashCode() + code);
	}
}
