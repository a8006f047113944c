/*
 * Holds the photo database's name, version and content authority. PhotoTable joins
 * BASE_CONTENT_URI and AUTHORITY to build its URIs.
 */
package com.fenvetix.calendarapp.app.dbflow;

public class PhotoDatabase {

    public static final String AUTHORITY = "com.fenvetix.calendarapp.app.dbflow.photodatabase";
    public static final String BASE_CONTENT_URI = "content://";

    public static final String NAME = "PhotoDatabase";
    public static final int VERSION = 1;
}
