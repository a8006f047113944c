// Stand-in for DBFlow 2.x (com.raizlabs.android.dbflow), which no package registry serves:
// the SET part of an UPDATE.
package com.raizlabs.android.dbflow.sql.language;

import android.content.ContentValues;

import com.raizlabs.android.dbflow.annotation.ConflictAction;
import com.raizlabs.android.dbflow.structure.Model;

public class Set<M extends Model> {

    private final Class<M> mTable;

    private final ConflictAction mConflictAction;

    private final ContentValues mValues = new ContentValues();

    Set(Class<M> table, ConflictAction conflictAction) {
        mTable = table;
        mConflictAction = conflictAction;
    }

    /**
     * Sets each column named in the values to its value.
     */
    public Set<M> conditionValues(ContentValues values) {
        mValues.putAll(values);
        return this;
    }

    public Where<M> where(String clause, Object... args) {
        return new From<>(From.Kind.UPDATE, mTable, null, mValues, mConflictAction)
                .where(clause, args);
    }
}
