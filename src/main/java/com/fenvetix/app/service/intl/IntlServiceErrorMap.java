/*
 * Translates service error code strings into BcServiceErrorCode values using a static table filled
 * once when the class loads. Keys are IntlServiceError objects built from the code alone, so
 * lookups match by code string, and any unregistered code falls back to UNKNOWN. Several service
 * codes can share one app code: for example, the missing-email codes for member and login requests
 * both give MISSING_EMAIL.
 */
package com.fenvetix.app.service.intl;

import com.fenvetix.app.service.exception.BcServiceErrorCode;

import java.util.HashMap;
import java.util.Map;

public class IntlServiceErrorMap {
	/**
	 * Package-private, so code in the same package can reach the table directly.
	 */
	static final Map<IntlServiceError, BcServiceErrorCode> errMap;
	static {
		errMap = new HashMap<IntlServiceError, BcServiceErrorCode>();

		// register errors
		errMap.put(new IntlServiceError("member.emailAddress.missingRequired"), BcServiceErrorCode.MISSING_EMAIL);
		errMap.put(new IntlServiceError("member.emailAddress.duplicate"), BcServiceErrorCode.EXISTING_EMAIL);
		errMap.put(new IntlServiceError("member.emailAddress.invalid"), BcServiceErrorCode.INVALID_EMAIL);
		errMap.put(new IntlServiceError("member.screenName.missingRequired"), BcServiceErrorCode.MISSING_SCREENNAME);
		// Any invalid screen-name length is reported as too short, whatever the actual length.
		errMap.put(new IntlServiceError("member.screenName.invalidLength"), BcServiceErrorCode.SCREENNAME_TOO_SHORT);
		errMap.put(new IntlServiceError("member.screenName.illegalCharacters"), BcServiceErrorCode.INVALID_NAME_CHARS);
		errMap.put(new IntlServiceError("member.screenName.duplicate"), BcServiceErrorCode.DUPLICATE_SCREENNAME);
		errMap.put(new IntlServiceError("member.password.missingRequired"), BcServiceErrorCode.MISSING_PASSWORD);
		// Password length errors are shown to the user as WEAK_PASSWORD.
		errMap.put(new IntlServiceError("member.password.invalidLength"), BcServiceErrorCode.WEAK_PASSWORD);
		errMap.put(new IntlServiceError("member.regLoc.missingRequired"), BcServiceErrorCode.MISSING_REGLOC);
		errMap.put(new IntlServiceError("member.regLoc.invalid"), BcServiceErrorCode.INVALID_REGLOC);
		errMap.put(new IntlServiceError("member.leadSource.missingRequired"), BcServiceErrorCode.MISSING_LEADSOURCE);
		errMap.put(new IntlServiceError("member.birthDate.missingRequired"), BcServiceErrorCode.MISSING_BIRTHDATE);
		// Generic create failures carry no specific detail, so they map to UNKNOWN.
		errMap.put(new IntlServiceError("member.general.createFailure"), BcServiceErrorCode.UNKNOWN);
		errMap.put(new IntlServiceError("member.general.notAuthenticated"), BcServiceErrorCode.AUTH_DENIED);
		
		// login errors
		errMap.put(new IntlServiceError("login.email.missingRequired"), BcServiceErrorCode.MISSING_EMAIL);
		errMap.put(new IntlServiceError("login.password.missingRequired"), BcServiceErrorCode.MISSING_PASSWORD);
		errMap.put(new IntlServiceError("login.general.accessDenied"), BcServiceErrorCode.LOGIN_FAILED);
		errMap.put(new IntlServiceError("login.general.serverException"), BcServiceErrorCode.UNKNOWN);

		// add-my-baby errors
		errMap.put(new IntlServiceError("saveBaby.babyId.invalid"), BcServiceErrorCode.MISSING_CHILD);
		errMap.put(new IntlServiceError("saveBaby.date.invalid"), BcServiceErrorCode.UNKNOWN); 
		errMap.put(new IntlServiceError("saveBaby.name.invalidLength"), BcServiceErrorCode.UNKNOWN); 
		errMap.put(new IntlServiceError("saveBaby.general.serverException"), BcServiceErrorCode.UNKNOWN); 
		
		// default errors
		errMap.put(IntlServiceError.getEmptyError(), BcServiceErrorCode.UNKNOWN);
	}
	
	public static BcServiceErrorCode mapError(IntlServiceError error) {
		// get mapped error
		BcServiceErrorCode e = errMap.get(error);
		// map unregistered error types to UNKNOWN
		if (e == null) {
			e = BcServiceErrorCode.UNKNOWN;
		}
		return e;
	}
}
