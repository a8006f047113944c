/*
 * Translates a numeric status code and error message from the remote service into an application
 * error code. Each constant pairs one expected code with a pattern, and findByCodeAndMessage walks
 * the constants in declaration order. It returns the mapped code of the first constant whose code
 * is equal and whose pattern matches the whole message, and UNKNOWN otherwise.
 */
package com.fenvetix.app.service.exception;

import java.util.regex.Pattern;

public enum BcServiceErrorFixups {

    /**
     * The patterns must match the entire message, hence the leading and trailing .*?; since '.'
     * does not match line breaks here, a message containing a newline matches none of them.
     */
    AUTH_DENIED_1(500, ".*?must be logged in.*?", BcServiceErrorCode.AUTH_DENIED),
    AUTH_DENIED_2(301, ".*?Member id .*? not found.*?", BcServiceErrorCode.AUTH_DENIED),
    MISSING_CHILD(500,".*?Member Id .*? is not parent of baby id.*?", BcServiceErrorCode.MISSING_CHILD),
    /**
     * LOGIN_FAILED, EXISTING_EMAIL and ACCOUNT_LOCKED share code 1, so only the message text tells
     * them apart.
     */
    LOGIN_FAILED(1, ".*?email address or password you entered is invalid.*?", BcServiceErrorCode.LOGIN_FAILED),
    WEAK_PASSWORD(2, ".*?enter a valid password between.*?", BcServiceErrorCode.WEAK_PASSWORD),
    EXISTING_EMAIL(1, ".*?already have this email on file.*?", BcServiceErrorCode.EXISTING_EMAIL),
    ACCOUNT_LOCKED(1, ".*?account is locked.*?", BcServiceErrorCode.ACCOUNT_LOCKED),
    INVALID_BIRTH_DATE_1(0, ".*?Missing baby information.*?", BcServiceErrorCode.INVALID_BIRTH_DATE),
    INVALID_BIRTH_DATE_2(404, ".*?Error dueDate.field.missing on field dueDate rejecting value.*?", BcServiceErrorCode.INVALID_BIRTH_DATE),
    INVALID_NAME_CHARS(404, ".*?Error baby.nameHasInvalidCharacters.*?", BcServiceErrorCode.INVALID_NAME_CHARS);

    private int code;
    private Pattern regex;
    private BcServiceErrorCode mapToCode;

    private BcServiceErrorFixups(int code, String regex, BcServiceErrorCode mapToCode) {
        this.code = code;
        this.regex = Pattern.compile(regex);
        this.mapToCode = mapToCode;
    }

    public static BcServiceErrorCode findByCodeAndMessage(int code, String message) {

        if ((message != null)) {

            // First match wins: for code 404 with "Error baby.nameHasInvalidCharacters",
            // INVALID_BIRTH_DATE_2 fails on its pattern and INVALID_NAME_CHARS is returned.
            for (BcServiceErrorFixups f : BcServiceErrorFixups.values()) {
                if (f.matches(code, message)) return f.getErrorCode();
            }

            return BcServiceErrorCode.UNKNOWN;

        } else {

            return BcServiceErrorCode.UNKNOWN;
        }
    }

    public boolean matches(int code, String message) {

        // The caller must pass a non-null message, because Pattern.matcher throws
        // NullPointerException on null; findByCodeAndMessage checks for this before calling.
        return code == this.code && regex.matcher(message).matches();
    }

    public BcServiceErrorCode getErrorCode() {
        return mapToCode;
    }
}
