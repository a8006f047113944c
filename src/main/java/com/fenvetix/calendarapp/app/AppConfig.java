package com.fenvetix.calendarapp.app;

/**
 * Build-time switches of the app.
 */
public class AppConfig {

    /** Turns on the extra error logging; follows the application's own flag. */
    public static final boolean DEBUG = BaseApplication.DEBUG;
}
