/*
 * Serves the PhotoTable table of PhotoDatabase through a content provider with one URI pattern:
 * the authority plus the path PhotoTable, mapped to match code 0. Each method matches the URI
 * first. For an unknown URI, query returns null, while getType, insert, bulkInsert, delete and
 * update throw IllegalArgumentException. insert and bulkInsert write through the raw
 * SQLiteDatabase using the model adapter's insert conflict action, and delete and update use
 * DBFlow's builders. Cursors from query are registered on their URI, so the notifyChange calls in
 * the write methods reach them.
 */
package com.fenvetix.calendarapp.app.dbflow;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.raizlabs.android.dbflow.annotation.ConflictAction;
import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.runtime.BaseContentProvider;
import com.raizlabs.android.dbflow.sql.language.Delete;
import com.raizlabs.android.dbflow.sql.language.Select;
import com.raizlabs.android.dbflow.sql.language.Update;
import com.raizlabs.android.dbflow.structure.ModelAdapter;

/**
 * {@link android.content.ContentProvider} for the tables of {@link com.fenvetix.calendarapp.app.dbflow.PhotoDatabase}.
 * Observers of a table's URI are notified on insert, update and delete.
 */
public final class PhotoDatabase$Provider extends BaseContentProvider {

    /**
     * Must equal PhotoDatabase.AUTHORITY, which PhotoTable uses to build CONTENT_URI. Otherwise
     * model URIs fail to match here and the write methods throw.
     */
    private static final String AUTHORITY = "com.fenvetix.calendarapp.app.dbflow.photodatabase";

    /**
     * Match code for the PhotoTable URI.
     */
    private static final int PhotoTable_CONTENT_URI = 0;
    /**
     * With NO_MATCH, any unregistered URI returns -1 and falls to the default branch. This
     * includes a row URI such as .../PhotoTable/5, because only the bare table path is registered.
     */
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        MATCHER.addURI(AUTHORITY, "PhotoTable", PhotoTable_CONTENT_URI);
    }

    @Override
    public final String getDatabaseName() {
        // Every FlowManager lookup below also passes this same literal database name.
        return "PhotoDatabase";
    }

    @Override
    public final String getType(Uri uri) {
        switch (MATCHER.match(uri)) {
            case PhotoTable_CONTENT_URI:
                // This is a directory MIME type because the single registered URI names the whole
                // table, not one row.
                return "vnd.android.cursor.dir/PhotoTable";
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    @Override
    public final Cursor query(Uri uri, String[] strings, String where,
                              String[] whereArgs, String sortOrder) {
        Cursor retCursor = null;
        switch (MATCHER.match(uri)) {
            case PhotoTable_CONTENT_URI:
                // Resolves the model class from the database and table names. DBFlow then builds
                // the SELECT from the caller's raw where clause, its arguments and the sort order.
                retCursor = new Select(strings).from(FlowManager.getTableClassForName(
                        "PhotoDatabase", "PhotoTable")).where(where, whereArgs).orderBy(sortOrder).query();
                break;
            default:
                break;
        }
        // retCursor is still null when the URI did not match. Setting the notification URI lets
        // the cursor observe the changes that insert, update and delete announce.
        if (retCursor != null) {
            retCursor.setNotificationUri(getContext().getContentResolver(), uri);
        }

        return retCursor;
    }

    @Override
    public final Uri insert(Uri uri, ContentValues contentValues) {
        long id = 0;
        switch (MATCHER.match(uri)) {

            case PhotoTable_CONTENT_URI: {
                ModelAdapter adapter = FlowManager.getModelAdapter(FlowManager.getTableClassForName(
                        "PhotoDatabase", "PhotoTable"));
                SQLiteDatabase database = FlowManager.getDatabase("PhotoDatabase")
                        .getWritableDatabase();
                // The adapter's insert conflict action is converted to SQLiteDatabase's algorithm
                // constant. Duplicate-key handling therefore follows the model adapter, not the
                // caller.
                id = database.insertWithOnConflict(
                        "PhotoTable",
                        null,
                        contentValues,
                        ConflictAction.getSQLiteDatabaseAlgorithmInt(
                                adapter.getInsertOnConflictAction()));

                getContext().getContentResolver().notifyChange(uri, null);

                break;
            }
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        // For example, row id 12 returns .../PhotoTable/12. A failed insert returns -1 from
        // insertWithOnConflict and gives .../PhotoTable/-1.
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    protected final int bulkInsert(Uri uri, ContentValues values) {
        long id = 0;
        switch (MATCHER.match(uri)) {
            case PhotoTable_CONTENT_URI: {
                ModelAdapter adapter = FlowManager.getModelAdapter(FlowManager.getTableClassForName(
                        "PhotoDatabase", "PhotoTable"));
                SQLiteDatabase database = FlowManager.getDatabase("PhotoDatabase")
                        .getWritableDatabase();
                id = database.insertWithOnConflict(
                        "PhotoTable",
                        null,
                        values,
                        ConflictAction.getSQLiteDatabaseAlgorithmInt(
                                adapter.getInsertOnConflictAction()));
                // Only one ContentValues is inserted, so the count is 1 for a positive row id and
                // 0 otherwise, including -1 on failure. Unlike insert, this sends no change
                // notification.
                return id > 0 ? 1 : 0;
            }
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    @Override
    public final int delete(Uri uri, String where, String[] whereArgs) {
        long rowsDeleted = 0;
        switch (MATCHER.match(uri)) {
            case PhotoTable_CONTENT_URI: {
                rowsDeleted = new Delete().from(FlowManager.getTableClassForName(
                        "PhotoDatabase", "PhotoTable")).where(where, whereArgs).count();
                // Observers are notified only when at least one row was removed, so a where clause
                // that matches nothing causes no requery.
                if (rowsDeleted > 0) {
                    getContext().getContentResolver().notifyChange(uri, null);
                }

                break;
            }
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        // The long count is narrowed to the int that the ContentProvider contract returns.
        return (int) rowsDeleted;
    }

    @Override
    public int update(Uri uri, ContentValues values, String where, String[] whereArgs) {
        int rowsUpdated = 0;
        switch (MATCHER.match(uri)) {
            case PhotoTable_CONTENT_URI: {
                ModelAdapter adapter = FlowManager.getModelAdapter(FlowManager.getTableClassForName(
                        "PhotoDatabase", "PhotoTable"));
                // The passed values become the SET part of the statement. The conflict action
                // comes from the adapter's update setting, and the caller's where clause limits
                // which rows change.
                rowsUpdated = (int) new Update<>(FlowManager.getTableClassForName("PhotoDatabase",
                        "PhotoTable"))
                        .conflictAction(adapter.getUpdateOnConflictAction())
                        .set()
                        .conditionValues(values)
                        .where(where, whereArgs).count();
                // As in delete, observers hear about the change only when the count is positive.
                if (rowsUpdated > 0) {
                    getContext().getContentResolver().notifyChange(uri, null);
                }
                break;
            }
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return rowsUpdated;
    }
}
