/*
 * Registers the solid food tracker provider under its authority, then drives it only through the
 * application's ContentResolver, as the app's screens would. The first test inserts rows and
 * checks that they come back sorted by the screens' order string, then deletes one row by its _ID.
 * The second holds a cursor open with a ContentObserver on it while an update and an insert run,
 * then deletes with no selection and checks that the table is empty.
 */
package com.fenvetix.mybabytoday.app.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.ContentObserver;
import android.database.Cursor;

import com.fenvetix.mybabytoday.app.provider.solidfoodtracker.SolidFoodTrackerColumns;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SolidFoodTrackerProviderTest {
    // The order of the tracker's list and entry screens; the entry screen opens a row by its index in it.
    private static final String SCREEN_ORDER = "continue_to_feed , date DESC";

    private ContentResolver resolver;

    @Before
    public void setUp() {
        // This must run before any resolver call, or the CONTENT_URI authority would resolve to no
        // provider.
        Robolectric.setupContentProvider(SolidFoodTrackerProvider.class, SolidFoodTrackerProvider.AUTHORITY);
        resolver = RuntimeEnvironment.getApplication().getContentResolver();
    }

    private void insert(String food, long date, int continueToFeed) {
        ContentValues values = new ContentValues();
        values.put(SolidFoodTrackerColumns.FOOD, food);
        values.put(SolidFoodTrackerColumns.DATE, date);
        values.put(SolidFoodTrackerColumns.CONTINUE_TO_FEED, continueToFeed);
        values.put(SolidFoodTrackerColumns.DESCRIPTION, "");
        resolver.insert(SolidFoodTrackerColumns.CONTENT_URI, values);
    }

    /**
     * Reads FOOD from each row in the cursor's order and joins them with single spaces. trim drops
     * the trailing space, so an empty table gives "". A null order leaves the sort to the
     * provider.
     */
    private String foods(String order) {
        StringBuilder res = new StringBuilder();
        try (Cursor c = resolver.query(SolidFoodTrackerColumns.CONTENT_URI, SolidFoodTrackerColumns.ALL_COLUMNS, null, null, order)) {
            while (c.moveToNext()) res.append(c.getString(c.getColumnIndexOrThrow(SolidFoodTrackerColumns.FOOD))).append(' ');
        }
        return res.toString().trim();
    }

    @Test
    public void rowsComeInScreenOrderAndDeleteByIdRemovesThatRow() {
        insert("peas", 100, 1);
        insert("egg", 300, 2);
        insert("rice", 200, 1);
        insert("kale", 50, 0);
        // continue_to_feed sorts ascending and date descending within it: kale (0), then rice (1,
        // 200) before peas (1, 100), then egg (2).
        assertEquals("kale rice peas egg", foods(SCREEN_ORDER));

        long riceId;
        try (Cursor c = resolver.query(SolidFoodTrackerColumns.CONTENT_URI, SolidFoodTrackerColumns.ALL_COLUMNS, null, null, SCREEN_ORDER)) {
            // Position 1 under SCREEN_ORDER is rice, as the line above showed, so riceId is the
            // row the entry screen would open at index 1.
            c.moveToPosition(1);
            riceId = c.getLong(c.getColumnIndexOrThrow(SolidFoodTrackerColumns._ID));
        }
        // The id goes into the selection string itself, and the returned count of 1 shows that
        // exactly one row matched.
        assertEquals(1, resolver.delete(SolidFoodTrackerColumns.CONTENT_URI, SolidFoodTrackerColumns._ID + " = " + riceId, null));
        assertEquals("kale peas egg", foods(SCREEN_ORDER));
    }

    @Test
    public void aQueriedCursorIsToldOfWritesAndLogoutEmptiesTheTable() {
        insert("peas", 100, 1);
        Cursor c = resolver.query(SolidFoodTrackerColumns.CONTENT_URI, SolidFoodTrackerColumns.ALL_COLUMNS, null, null, null);
        // A one-element array lets the anonymous observer count into a variable captured as final.
        final int[] changes = {0};
        c.registerContentObserver(new ContentObserver(null) {
            @Override
            public void onChange(boolean selfChange) {
                changes[0]++;
            }
        });

        ContentValues update = new ContentValues();
        update.put(SolidFoodTrackerColumns.FOOD, "carrot");
        assertEquals(1, resolver.update(SolidFoodTrackerColumns.CONTENT_URI, update, SolidFoodTrackerColumns.FOOD + " = ?", new String[] {"peas"}));
        insert("egg", 300, 2);
        assertEquals("carrot egg", foods(null));
        // The update and the insert each notify at least once, so two is the floor; extra
        // notifications still pass.
        assertTrue(changes[0] >= 2);

        // A null selection deletes every row; 2 is carrot and egg.
        assertEquals(2, resolver.delete(SolidFoodTrackerColumns.CONTENT_URI, null, null));
        assertEquals("", foods(null));
        // The cursor is closed by hand because it stays open across the writes so that its
        // observer can be counted.
        c.close();
    }
}
