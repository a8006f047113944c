/*
 * Column-name constants for PhotoTable, used by the model adapter as ContentValues keys and cursor
 * lookups.
 */
package com.fenvetix.calendarapp.app.dbflow;

/**
 * Table and column names of {@link PhotoTable}.
 */
public final class PhotoTable$Table {
    public static final String TABLE_NAME = "PhotoTable";

    /**
     * These must match the camel-case column names in the adapter's CREATE TABLE statement.
     */
    public static final String PHOTOID = "photoId";

    public static final String MEMBERID = "memberId";

    public static final String BABYID = "babyId";

    public static final String MILESTONE = "milestone";

    public static final String DESCRIPTION = "description";

    public static final String PHOTOFILEPATH = "photoFilePath";

    public static final String THUMBFILEPATH = "thumbFilePath";

    public static final String TIMESTAMP = "timestamp";
}
