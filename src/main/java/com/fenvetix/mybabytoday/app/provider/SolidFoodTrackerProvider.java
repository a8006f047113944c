package com.fenvetix.mybabytoday.app.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import com.fenvetix.mybabytoday.app.provider.solidfoodtracker.SolidFoodTrackerColumns;

/**
 * Serves the {@code solid_food_tracker} table at {@link SolidFoodTrackerColumns#CONTENT_URI}, and a
 * single row at that uri plus "/" + id. Every write notifies the table uri, so loaders on it reload.
 */
public class SolidFoodTrackerProvider extends ContentProvider {
    /**
     * URI_MATCHER matches only uris with this authority, so CONTENT_URI and the manifest must use
     * the same string.
     */
    public static final String AUTHORITY = "com.fenvetix.mybabytoday.solidfoodtracker.provider";

    private static final String TYPE_CURSOR_DIR = "vnd.android.cursor.dir/";
    private static final String TYPE_CURSOR_ITEM = "vnd.android.cursor.item/";

    private static final int URI_TYPE_SOLID_FOOD_TRACKER = 0;
    private static final int URI_TYPE_SOLID_FOOD_TRACKER_ID = 1;

    private static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        URI_MATCHER.addURI(AUTHORITY, SolidFoodTrackerColumns.TABLE_NAME, URI_TYPE_SOLID_FOOD_TRACKER);
        // "#" matches only a numeric segment. A row uri with any other last segment matches
        // nothing and is rejected.
        URI_MATCHER.addURI(AUTHORITY, SolidFoodTrackerColumns.TABLE_NAME + "/#", URI_TYPE_SOLID_FOOD_TRACKER_ID);
    }

    private SolidFoodTrackerSQLiteOpenHelper mSQLiteOpenHelper;

    @Override
    public boolean onCreate() {
        // Creating the helper does not open the database; that happens on the first
        // getReadableDatabase or getWritableDatabase call.
        mSQLiteOpenHelper = new SolidFoodTrackerSQLiteOpenHelper(getContext());
        return true;
    }

    @Override
    public String getType(Uri uri) {
        switch (URI_MATCHER.match(uri)) {
            case URI_TYPE_SOLID_FOOD_TRACKER:
                return TYPE_CURSOR_DIR + SolidFoodTrackerColumns.TABLE_NAME;
            case URI_TYPE_SOLID_FOOD_TRACKER_ID:
                return TYPE_CURSOR_ITEM + SolidFoodTrackerColumns.TABLE_NAME;
        }
        // Uris that do not match get a null type.
        return null;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        QueryParams params = getQueryParams(uri, selection, selectionArgs);
        // A null or empty sort order uses the table's default order.
        if (TextUtils.isEmpty(sortOrder)) sortOrder = SolidFoodTrackerColumns.DEFAULT_ORDER;
        Cursor res = mSQLiteOpenHelper.getReadableDatabase().query(SolidFoodTrackerColumns.TABLE_NAME, projection,
                params.selection, params.selectionArgs, null, null, sortOrder);
        // Row queries watch the table uri too, so any write reloads both list and row loaders.
        res.setNotificationUri(getContext().getContentResolver(), SolidFoodTrackerColumns.CONTENT_URI);
        return res;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Inserts go only to the table uri; a row uri is rejected.
        if (URI_MATCHER.match(uri) != URI_TYPE_SOLID_FOOD_TRACKER) {
            throw new IllegalArgumentException("Unknown URI for insert: " + uri);
        }
        // insertOrThrow throws on failure instead of returning -1, so the returned uri always
        // carries a real row id.
        long rowId = mSQLiteOpenHelper.getWritableDatabase().insertOrThrow(SolidFoodTrackerColumns.TABLE_NAME, null, values);
        notifyChange();
        return ContentUris.withAppendedId(SolidFoodTrackerColumns.CONTENT_URI, rowId);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        QueryParams params = getQueryParams(uri, selection, selectionArgs);
        int res = mSQLiteOpenHelper.getWritableDatabase().update(SolidFoodTrackerColumns.TABLE_NAME, values,
                params.selection, params.selectionArgs);
        // Loaders are not reloaded when no row was changed.
        if (res != 0) notifyChange();
        return res;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // For a row uri the id condition is always added, so only that row can be deleted.
        QueryParams params = getQueryParams(uri, selection, selectionArgs);
        // A null selection deletes every row (logout clears the table this way).
        int res = mSQLiteOpenHelper.getWritableDatabase().delete(SolidFoodTrackerColumns.TABLE_NAME,
                params.selection, params.selectionArgs);
        if (res != 0) notifyChange();
        return res;
    }

    private void notifyChange() {
        // A null observer means every observer of the table uri is told, including any that caused
        // the change.
        getContext().getContentResolver().notifyChange(SolidFoodTrackerColumns.CONTENT_URI, null);
    }

    private static class QueryParams {
        String selection;
        String[] selectionArgs;
    }

    /**
     * For a row uri, adds "_id = ?" with the uri's id as an argument to the caller's selection.
     */
    private QueryParams getQueryParams(Uri uri, String selection, String[] selectionArgs) {
        QueryParams res = new QueryParams();
        switch (URI_MATCHER.match(uri)) {
            case URI_TYPE_SOLID_FOOD_TRACKER:
                res.selection = selection;
                res.selectionArgs = selectionArgs;
                break;
            case URI_TYPE_SOLID_FOOD_TRACKER_ID:
                String idSelection = SolidFoodTrackerColumns.TABLE_NAME + "." + SolidFoodTrackerColumns._ID + " = ?";
                // The parentheses keep the caller's OR inside the id condition. For example, "a =
                // 1 OR b = 2" becomes "solid_food_tracker._id = ? AND (a = 1 OR b = 2)".
                res.selection = TextUtils.isEmpty(selection) ? idSelection : idSelection + " AND (" + selection + ")";
                String id = uri.getLastPathSegment();
                // A null and an empty argument array are treated the same.
                if (selectionArgs == null || selectionArgs.length == 0) {
                    res.selectionArgs = new String[] { id };
                } else {
                    res.selectionArgs = new String[selectionArgs.length + 1];
                    // The id goes first because its "?" comes first in the selection. For example,
                    // args {"x"} on row 7 become {"7", "x"}.
                    res.selectionArgs[0] = id;
                    System.arraycopy(selectionArgs, 0, res.selectionArgs, 1, selectionArgs.length);
                }
                break;
            default:
                // Query, update and delete all throw for uris that match neither pattern.
                throw new IllegalArgumentException("The uri '" + uri + "' is not supported by this ContentProvider");
        }
        return res;
    }
}
