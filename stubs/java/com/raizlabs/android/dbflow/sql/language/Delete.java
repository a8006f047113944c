// Stand-in for DBFlow 2.x (com.raizlabs.android.dbflow), which no package registry serves:
// the start of a DELETE; Where.count() runs it.
package com.raizlabs.android.dbflow.sql.language;

import com.raizlabs.android.dbflow.structure.Model;

public class Delete {

    public <M extends Model> From<M> from(Class<M> table) {
        return new From<>(From.Kind.DELETE, table, null, null, null);
    }
}
