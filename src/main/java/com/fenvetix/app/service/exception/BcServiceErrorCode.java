/*
 * Defines the app's service error codes, each pairing a numeric code with an Android string
 * resource id for its message and a flag marking validation errors. The numeric code lets a
 * constant be compared with a UsServiceError through that error's getCode value.
 */
package com.fenvetix.app.service.exception;

import com.fenvetix.app.service.us.UsServiceError;
import com.fenvetix.calendarapp.R;

public enum BcServiceErrorCode {
	/**
	 * UNKNOWN is the fallback that the exception base class and IntlServiceErrorMap use when no
	 * specific code applies.
	 */
	UNKNOWN 							(500, R.string.error_unknown),

	// US Errors
	AUTH_DENIED								(1401, R.string.error_auth_denied),
	MISSING_CHILD 							(1402, R.string.error_missing_child),
	EXISTING_EMAIL 							(1410, R.string.error_existing_email),
	MISSING_SCREENNAME 						(1411, R.string.error_missing_screenname),
	SCREENNAME_TOO_SHORT 					(1412, R.string.error_too_short_screenname),
	DUPLICATE_SCREENNAME 					(1413, R.string.error_duplicate_screenname),
	MISSING_PASSWORD 						(1414, R.string.error_missing_password),
	MISSING_BIRTHDATE 						(1415, R.string.error_missing_birthdate),
	ACCOUNT_LOCKED							(1416, R.string.error_account_locked),
	WEAK_PASSWORD 							(1417, R.string.error_weak_password, true),
	INVALID_BIRTH_DATE 						(1418, R.string.error_invalid_birth_date, true),
	INVALID_FUTURE_BIRTH_DATE				(1419, R.string.error_invalid_future_birth_date, true),		
	INVALID_NAME_CHARS 						(1420, R.string.error_invalid_name_chars, true),
	INVALID_EMAIL 							(1421, R.string.error_invalid_email, true),
	MISSING_EMAIL 							(1422, R.string.error_missing_email, true),
	LOGIN_FAILED							(1423, R.string.error_invalid_login),
	
	// INTERNATIONAL Errors - The registration location has not been specified
	MISSING_REGLOC 							(1501, R.string.error_missing_regloc, true),
	// INTERNATIONAL Errors - Invalid registration location specified.
	INVALID_REGLOC 							(1502, R.string.error_invalid_regloc, true),
	
	// INTERNATIONAL Errors - The lead source has not been specified
	MISSING_LEADSOURCE 							(1501, R.string.error_missing_leadsource, true),
	// INTERNATIONAL Errors - Invalid lead source specified.
	INVALID_LEADSOURCE 							(1502, R.string.error_invalid_leadsource, true);
	
	
	// Private Data
	private boolean isValidationError = false;
	private int code;
	private int messageId;

	private BcServiceErrorCode(int code, int messageId) {
		this.code = code;
		this.messageId = messageId;
	}
	
	/**
	 * Constants built with this constructor report isValidationError as true. Those built with the
	 * two-argument constructor keep the field's default of false.
	 */
	private BcServiceErrorCode(int code, int messageId, boolean isValidationError) {
		this.code = code;
		this.messageId = messageId;
		this.isValidationError = true;
	}
	
	public int getMessageId() {
		return messageId;
	}

	public boolean isValidationError() {
		return isValidationError;
	}

	public int getCode() {
		return code;
	}

	/**
	 * This overloads equals rather than overriding Object.equals. It matches when the
	 * UsServiceError is non-null and its numeric code equals this constant's code, so a null
	 * argument yields false.
	 */
	public boolean equals(UsServiceError e) {
		return (e != null && code == e.getCode());
	}
}
