package com.fenvetix.mybabytoday.app.provider.solidfoodtracker;

import android.database.Cursor;

import com.fenvetix.mybabytoday.app.provider.base.AbstractCursor;

import java.util.Date;

/**
 * Cursor wrapper for the {@code solid_food_tracker} table.
 */
public class SolidFoodTrackerCursor extends AbstractCursor {
    public SolidFoodTrackerCursor(Cursor cursor) {
        super(cursor);
    }

    /**
     * The food name
     * Cannot be {@code null}.
     */
    public String getFood() {
        Integer index = getCachedColumnIndexOrThrow(SolidFoodTrackerColumns.FOOD);
        return getString(index);
    }

    /**
     * The date it was tried
     * Cannot be {@code null}.
     */
    public Date getDate() {
        // Goes through AbstractCursor.getDate, which turns stored milliseconds into a Date and
        // returns null for SQL NULL.
        return getDate(SolidFoodTrackerColumns.DATE);
    }

    /**
     * Get the {@code continue_to_feed} value.
     * Can be {@code null}.
     */
    public ContinueToFeed getContinueToFeed() {
        Integer intValue = getIntegerOrNull(SolidFoodTrackerColumns.CONTINUE_TO_FEED);
        // Maps the stored ordinal back. A value outside 0 to 2 throws
        // ArrayIndexOutOfBoundsException.
        return intValue == null ? null : ContinueToFeed.values()[intValue];
    }

    public int getContinueToFeedAsInt() {
        Integer intValue = getIntegerOrNull(SolidFoodTrackerColumns.CONTINUE_TO_FEED);
        // SQL NULL becomes 0, the same number as OTHER's ordinal, so the two cannot be told apart
        // here.
        return intValue == null ? 0 : intValue.intValue();
    }

    /**
     * Get the {@code reaction} value.
     * Can be {@code null}.
     */
    public SolidFoodReaction getReaction() {
        Integer intValue = getIntegerOrNull(SolidFoodTrackerColumns.REACTION);
        // A stored value outside 0 to 3 throws ArrayIndexOutOfBoundsException.
        return intValue == null ? null : SolidFoodReaction.values()[intValue];
    }

    /**
     * Description of any reaction to the food
     * Cannot be {@code null}.
     */
    public String getDescription() {
        Integer index = getCachedColumnIndexOrThrow(SolidFoodTrackerColumns.DESCRIPTION);
        return getString(index);
    }
}
