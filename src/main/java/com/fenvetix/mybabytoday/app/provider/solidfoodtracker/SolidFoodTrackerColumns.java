/*
 * Names the solid_food_tracker table, its content URI and its columns, and tells whether a
 * projection asks for any column other than _id.
 */
package com.fenvetix.mybabytoday.app.provider.solidfoodtracker;

import android.net.Uri;
import android.provider.BaseColumns;

public class SolidFoodTrackerColumns implements BaseColumns {
    public static final String TABLE_NAME = "solid_food_tracker";
    public static final Uri CONTENT_URI = Uri.parse("content://com.fenvetix.mybabytoday.solidfoodtracker.provider/" + TABLE_NAME);

    public static final String _ID = new String("_id");
    public static final String FOOD = "food";
    public static final String DATE = "date";
    public static final String CONTINUE_TO_FEED = "continue_to_feed";
    public static final String REACTION = "reaction";
    public static final String DESCRIPTION = "description";

    /**
     * Qualified with the table name, giving "solid_food_tracker._id", so the sort column stays
     * unambiguous if another table with an _id column is in the query.
     */
    public static final String DEFAULT_ORDER = TABLE_NAME + "." + _ID;

    // @formatter:off
    public static final String[] ALL_COLUMNS = new String[] {
            _ID,
            FOOD,
            DATE,
            CONTINUE_TO_FEED,
            REACTION,
            DESCRIPTION
    };
    // @formatter:on

    public static boolean hasColumns(String[] projection) {
        // A null projection means all columns, so it counts as a match.
        if (projection == null) return true;
        for (String c : projection) {
            // == compares references, not text, so an equal but separate string matches only
            // through the qualified form; for example, "solid_food_tracker.food" matches through
            // ".food".
            if (c == FOOD || c.contains("." + FOOD))
                return true;
            if (c == DATE || c.contains("." + DATE))
                return true;
            if (c == CONTINUE_TO_FEED || c.contains("." + CONTINUE_TO_FEED))
                return true;
            if (c == REACTION || c.contains("." + REACTION))
                return true;
            if (c == DESCRIPTION || c.contains("." + DESCRIPTION))
                return true;
        }
        // Reached when the projection is empty or lists only columns such as _id.
        return false;
    }

}
