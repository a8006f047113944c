package com.fenvetix.mybabytoday.app.provider.solidfoodtracker;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

import com.fenvetix.mybabytoday.app.provider.base.AbstractSelection;

import java.util.Date;

/**
 * Selection wrapper for the {@code solid_food_tracker} table.
 */
public class SolidFoodTrackerSelection extends AbstractSelection<SolidFoodTrackerSelection> {
    @Override
    public Uri uri() {
        return SolidFoodTrackerColumns.CONTENT_URI;
    }

    /**
     * Query the given content resolver using this selection.
     *
     * @param contentResolver The content resolver to query.
     * @param projection      A list of which columns to return. Passing null will return all columns.
     * @param sortOrder       How to order the rows, formatted as an SQL ORDER BY clause (excluding the ORDER BY itself). Passing null will use the default sort order, which may be unordered.
     * @return A {@code SolidFoodTrackerCursor} object, which is positioned before the first entry, or null.
     */
    public SolidFoodTrackerCursor query(ContentResolver contentResolver, String[] projection, String sortOrder) {
        // Uses the sel() and args() built up by the filter calls. A null result from the resolver
        // is returned as null instead of being wrapped.
        Cursor cursor = contentResolver.query(uri(), projection, sel(), args(), sortOrder);
        if (cursor == null) {
            return null;
        }
        return new SolidFoodTrackerCursor(cursor);
    }

    /**
     * Equivalent to calling {@link #query(ContentResolver, String[], String)} with {@code sortOrder} equals {@code null}.
     */
    public SolidFoodTrackerCursor query(ContentResolver contentResolver, String[] projection) {
        return query(contentResolver, projection, null);
    }

    /**
     * Equivalent to calling {@link #query(ContentResolver, String[], String)} with {@code projection} and {@code sortOrder} equals {@code null}.
     */
    public SolidFoodTrackerCursor query(ContentResolver contentResolver) {
        return query(contentResolver, null, null);
    }


    /**
     * Each filter adds a condition and returns this, so calls chain. All values given go to a
     * single addEquals, addNotEquals or addLike call for the column.
     */
    public SolidFoodTrackerSelection id(long... value) {
        // Qualified with the table name, matching DEFAULT_ORDER. The other filters use bare column
        // names.
        addEquals(SolidFoodTrackerColumns.TABLE_NAME + "." + SolidFoodTrackerColumns._ID, toObjectArray(value));
        return this;
    }

    public SolidFoodTrackerSelection food(String... value) {
        addEquals(SolidFoodTrackerColumns.FOOD, value);
        return this;
    }

    public SolidFoodTrackerSelection foodNot(String... value) {
        addNotEquals(SolidFoodTrackerColumns.FOOD, value);
        return this;
    }

    public SolidFoodTrackerSelection foodLike(String... value) {
        addLike(SolidFoodTrackerColumns.FOOD, value);
        return this;
    }

    public SolidFoodTrackerSelection date(Date... value) {
        addEquals(SolidFoodTrackerColumns.DATE, value);
        return this;
    }

    public SolidFoodTrackerSelection dateNot(Date... value) {
        addNotEquals(SolidFoodTrackerColumns.DATE, value);
        return this;
    }

    public SolidFoodTrackerSelection date(long... value) {
        // Same column as date(Date...), for callers holding raw milliseconds as stored by
        // putDate(long).
        addEquals(SolidFoodTrackerColumns.DATE, toObjectArray(value));
        return this;
    }

    /**
     * Strictly after the given date. Use dateAfterEq to include it.
     */
    public SolidFoodTrackerSelection dateAfter(Date value) {
        addGreaterThan(SolidFoodTrackerColumns.DATE, value);
        return this;
    }

    public SolidFoodTrackerSelection dateAfterEq(Date value) {
        addGreaterThanOrEquals(SolidFoodTrackerColumns.DATE, value);
        return this;
    }

    /**
     * Strictly before the given date. dateBeforeEq includes the boundary.
     */
    public SolidFoodTrackerSelection dateBefore(Date value) {
        addLessThan(SolidFoodTrackerColumns.DATE, value);
        return this;
    }

    public SolidFoodTrackerSelection dateBeforeEq(Date value) {
        addLessThanOrEquals(SolidFoodTrackerColumns.DATE, value);
        return this;
    }

    public SolidFoodTrackerSelection continueToFeed(ContinueToFeed... value) {
        // The column holds ContinueToFeed ordinals, as written by putContinueToFeed.
        addEquals(SolidFoodTrackerColumns.CONTINUE_TO_FEED, value);
        return this;
    }

    public SolidFoodTrackerSelection continueToFeedNot(ContinueToFeed... value) {
        addNotEquals(SolidFoodTrackerColumns.CONTINUE_TO_FEED, value);
        return this;
    }

    public SolidFoodTrackerSelection reaction(SolidFoodReaction... value) {
        // The column holds SolidFoodReaction ordinals, as written by putReaction.
        addEquals(SolidFoodTrackerColumns.REACTION, value);
        return this;
    }

    public SolidFoodTrackerSelection reactionNot(SolidFoodReaction... value) {
        addNotEquals(SolidFoodTrackerColumns.REACTION, value);
        return this;
    }

    public SolidFoodTrackerSelection description(String... value) {
        addEquals(SolidFoodTrackerColumns.DESCRIPTION, value);
        return this;
    }

    public SolidFoodTrackerSelection descriptionNot(String... value) {
        addNotEquals(SolidFoodTrackerColumns.DESCRIPTION, value);
        return this;
    }

    public SolidFoodTrackerSelection descriptionLike(String... value) {
        addLike(SolidFoodTrackerColumns.DESCRIPTION, value);
        return this;
    }

}
