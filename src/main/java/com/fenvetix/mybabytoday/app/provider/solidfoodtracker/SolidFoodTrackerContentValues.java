package com.fenvetix.mybabytoday.app.provider.solidfoodtracker;

import android.content.ContentResolver;
import android.net.Uri;

import com.fenvetix.mybabytoday.app.provider.base.AbstractContentValues;

import java.util.Date;

/**
 * Content values wrapper for the {@code solid_food_tracker} table.
 */
public class SolidFoodTrackerContentValues extends AbstractContentValues {
    @Override
    public Uri uri() {
        return SolidFoodTrackerColumns.CONTENT_URI;
    }

    /**
     * Update row(s) using the values stored by this object and the given selection.
     *
     * @param contentResolver The content resolver to use.
     * @param where           The selection to use (can be null).
     */
    public int update(ContentResolver contentResolver, SolidFoodTrackerSelection where) {
        // A null where passes a null selection, which updates every row of the table.
        return contentResolver.update(uri(), values(), where == null ? null : where.sel(), where != null ? where.args() : null);
    }

    /**
     * The food name
     */
    public SolidFoodTrackerContentValues putFood(String value) {
        // Each object setter rejects null rather than storing SQL NULL, so these setters cannot
        // clear a column.
        if (value == null) {
            throw new IllegalArgumentException("value for food must not be null");
        }
        mContentValues.put("food", value);
        return this;
    }

    /**
     * The date it was tried
     */
    public SolidFoodTrackerContentValues putDate(Date value) {
        if (value == null) {
            throw new IllegalArgumentException("value for date must not be null");
        }
        // Stored as milliseconds since the epoch. putDate(long) takes that value directly,
        // unchecked.
        mContentValues.put("date", value.getTime());
        return this;
    }

    public SolidFoodTrackerContentValues putDate(long value) {
        mContentValues.put("date", value);
        return this;
    }

    /**
     * Continue to feed
     */
    public SolidFoodTrackerContentValues putContinueToFeed(ContinueToFeed value) {
        if (value == null) {
            throw new IllegalArgumentException("value for continueToFeed must not be null");
        }
        // Stored as the ordinal, so reordering ContinueToFeed constants changes what existing rows
        // mean. SolidFoodTrackerCursor reads it back by index.
        mContentValues.put("continue_to_feed", value.ordinal());
        return this;
    }

    /**
     * What was the reaction to the food
     */
    public SolidFoodTrackerContentValues putReaction(SolidFoodReaction value) {
        if (value == null) {
            throw new IllegalArgumentException("value for reaction must not be null");
        }
        // Same ordinal encoding as continue_to_feed, read back through SolidFoodReaction.values().
        mContentValues.put("reaction", value.ordinal());
        return this;
    }

    /**
     * Description of any reaction to the food
     */
    public SolidFoodTrackerContentValues putDescription(String value) {
        if (value == null) {
            throw new IllegalArgumentException("value for description must not be null");
        }
        mContentValues.put("description", value);
        return this;
    }

}
