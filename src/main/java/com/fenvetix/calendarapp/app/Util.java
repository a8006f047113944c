package com.fenvetix.calendarapp.app;

import android.util.Patterns;

/**
 * Checks the sign-up and login forms make before calling the service.
 */
public class Util {

    /**
     * The service checks the strength itself; this only rejects passwords shorter than 6
     * characters before sending them.
     */
    private static final int MIN_PASSWORD_LENGTH = 6;

    public static boolean isValidEmail(String email) {
        // Null is invalid, as is any string the platform email pattern does not match in full.
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public static boolean isValidPassword(String password) {
        // Length counts UTF-16 chars, and null is invalid.
        return password != null && password.length() >= MIN_PASSWORD_LENGTH;
    }
}
