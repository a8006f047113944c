/*
 * Maps a US service error's numeric code and message text to a BcServiceErrorCode by testing each
 * constant's code and regular expression. Several constants share a code and differ only by
 * message pattern, and several map to the same BcServiceErrorCode.
 */
package com.fenvetix.app.service.us;

import com.fenvetix.app.service.exception.BcServiceErrorCode;

import java.util.regex.Pattern;

public enum UsServiceErrorMap {

	AUTH_DENIED_1(500, ".*?must be logged in.*?", BcServiceErrorCode.AUTH_DENIED),
	AUTH_DENIED_2(301, ".*?Member id .*? not found.*?", BcServiceErrorCode.AUTH_DENIED),
	MISSING_CHILD(500, ".*?Member Id .*? is not parent of baby id.*?", BcServiceErrorCode.MISSING_CHILD),
	
	LOGIN_FAILED(1, ".*?email address or password you entered is invalid.*?", BcServiceErrorCode.LOGIN_FAILED),
	
	WEAK_PASSWORD(2, ".*?Please enter a valid password.*?", BcServiceErrorCode.WEAK_PASSWORD),
	EXISTING_EMAIL(1, ".*?already have this email on file.*?", BcServiceErrorCode.EXISTING_EMAIL),
	ACCOUNT_LOCKED(1, ".*?account is locked.*?", BcServiceErrorCode.ACCOUNT_LOCKED),
	INVALID_BIRTH_DATE_1(0, ".*?Missing baby information.*?", BcServiceErrorCode.INVALID_BIRTH_DATE),
	INVALID_EMAIL(0, ".*?Please enter a valid email address.*?", BcServiceErrorCode.INVALID_EMAIL),
	INVALID_BIRTH_DATE_2(404, ".*?Error dueDate.field.missing on field dueDate rejecting value.*?", BcServiceErrorCode.INVALID_BIRTH_DATE),
	INVALID_BIRTH_DATE_3(404, ".*?Error baby.dueDateTooFarInFuture on field dueDate rejecting value.*?", BcServiceErrorCode.INVALID_FUTURE_BIRTH_DATE),
	INVALID_NAME_CHARS(404, ".*?Error baby.nameHasInvalidCharacters.*?", BcServiceErrorCode.INVALID_NAME_CHARS),
	EXISTING_SCREENNAME(0, ".*?This screen name is not available.*?", BcServiceErrorCode.DUPLICATE_SCREENNAME),

	/**
	 * Its pattern matches exactly the message that UsServiceError.getEmptyError pairs with code
	 * 15000.
	 */
	EMPTY_ERROR(15000, "Empty error", BcServiceErrorCode.UNKNOWN);
	
	private int code;
	private Pattern regex;
	private BcServiceErrorCode mapToCode;
	
	private UsServiceErrorMap(int code, String regex, BcServiceErrorCode mapToCode) {
		this.code = code;
		// Each pattern is compiled once, when its constant is created.
		this.regex = Pattern.compile(regex);
		this.mapToCode = mapToCode;
	}
	
	/**
	 * Scans every constant without stopping, so when several match, the last in declaration order
	 * wins; a null message or no match gives UNKNOWN. Example: code 500 with "You must be logged
	 * in" matches only AUTH_DENIED_1 and yields AUTH_DENIED.
	 */
	public static BcServiceErrorCode findByCodeAndMessage(int code, String message) {
		BcServiceErrorCode error = BcServiceErrorCode.UNKNOWN;
		
		if (message != null) {
			for( UsServiceErrorMap f : UsServiceErrorMap.values() ) {
				if( f.matches(code, message) ) {
					error = f.getErrorCode();
				}
			}
		}
		
		return error;
	}
	
	public int getCode() {
		return code;
	}
	
	public boolean matches(int code, String message) {
		// The code must be equal, and matches() needs the pattern to cover the whole message,
		// which the leading and trailing .*? allow; the message must be non-null.
		return ( (code == this.code) && regex.matcher(message).matches() );
	}

	public BcServiceErrorCode getErrorCode() {
		return mapToCode;
	}
}
