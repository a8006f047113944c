// Stand-in for DBFlow 2.x (com.raizlabs.android.dbflow), which no package registry serves:
// writes models through a content provider, so observers of its URIs are told.
package com.raizlabs.android.dbflow.structure.provider;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.net.Uri;

import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.sql.builder.ConditionQueryBuilder;
import com.raizlabs.android.dbflow.structure.Model;
import com.raizlabs.android.dbflow.structure.ModelAdapter;

public class ContentUtils {

    /**
     * Inserts the model and sets its autoincrementing id from the returned URI.
     *
     * @return The URI of the new row.
     */
    public static <M extends Model> Uri insert(Uri insertUri, M model) {
        ModelAdapter<M> adapter = adapterOf(model);
        ContentValues values = new ContentValues();
        adapter.bindToInsertValues(values, model);
        Uri uri = resolver().insert(insertUri, values);
        adapter.updateAutoIncrement(model, ContentUris.parseId(uri));
        return uri;
    }

    /**
     * Updates the model's row, found by its primary key.
     *
     * @return The number of rows changed.
     */
    public static <M extends Model> int update(Uri updateUri, M model) {
        ModelAdapter<M> adapter = adapterOf(model);
        ContentValues values = new ContentValues();
        adapter.bindToContentValues(values, model);
        ConditionQueryBuilder<M> where = adapter.getPrimaryModelWhere(model);
        return resolver().update(updateUri, values, where.getQuery(), where.getArgs());
    }

    /**
     * Deletes the model's row, found by its primary key; a deleted model has id 0 again.
     *
     * @return The number of rows deleted.
     */
    public static <M extends Model> int delete(Uri deleteUri, M model) {
        ModelAdapter<M> adapter = adapterOf(model);
        ConditionQueryBuilder<M> where = adapter.getPrimaryModelWhere(model);
        int count = resolver().delete(deleteUri, where.getQuery(), where.getArgs());
        if (count > 0) {
            adapter.updateAutoIncrement(model, 0);
        }
        return count;
    }

    @SuppressWarnings("unchecked")
    private static <M extends Model> ModelAdapter<M> adapterOf(M model) {
        return FlowManager.getModelAdapter((Class<M>) model.getClass());
    }

    private static ContentResolver resolver() {
        return FlowManager.getContext().getContentResolver();
    }
}
