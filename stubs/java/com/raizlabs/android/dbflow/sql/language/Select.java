// Stand-in for DBFlow 2.x (com.raizlabs.android.dbflow), which no package registry serves:
// the start of a SELECT.
package com.raizlabs.android.dbflow.sql.language;

import com.raizlabs.android.dbflow.structure.Model;

public class Select {

    private final String[] mColumns;

    /**
     * @param columns The columns to read; none (or null) reads them all.
     */
    public Select(String... columns) {
        mColumns = columns == null || columns.length == 0 ? null : columns;
    }

    public Select all() {
        return this;
    }

    public <M extends Model> From<M> from(Class<M> table) {
        return new From<>(From.Kind.SELECT, table, mColumns, null, null);
    }
}
