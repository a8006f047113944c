// Stand-in for DBFlow 2.x (com.raizlabs.android.dbflow), which no package registry serves:
// the base of a generated content provider for one database.
package com.raizlabs.android.dbflow.runtime;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.net.Uri;

import com.raizlabs.android.dbflow.config.FlowManager;

public abstract class BaseContentProvider extends ContentProvider {

    /**
     * Providers are created before Application.onCreate, so the provider sets up FlowManager
     * itself.
     */
    @Override
    public boolean onCreate() {
        FlowManager.init(getContext());
        return true;
    }

    protected abstract String getDatabaseName();

    /**
     * Inserts one row for a bulk insert.
     *
     * @return The number of rows inserted (0 or 1).
     */
    protected abstract int bulkInsert(Uri uri, ContentValues values);

    /**
     * Inserts the rows one by one.
     */
    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        // No transaction wraps the rows here, unlike DBFlow; a failing row leaves earlier ones
        // inserted.
        int count = 0;
        for (ContentValues contentValues : values) {
            count += bulkInsert(uri, contentValues);
        }
        return count;
    }
}
