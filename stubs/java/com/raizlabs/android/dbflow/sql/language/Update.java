// Stand-in for DBFlow 2.x (com.raizlabs.android.dbflow), which no package registry serves:
// the start of an UPDATE; Where.count() runs it.
package com.raizlabs.android.dbflow.sql.language;

import com.raizlabs.android.dbflow.annotation.ConflictAction;
import com.raizlabs.android.dbflow.structure.Model;

public class Update<M extends Model> {

    private final Class<M> mTable;

    private ConflictAction mConflictAction = ConflictAction.NONE;

    public Update(Class<M> table) {
        mTable = table;
    }

    public Update<M> conflictAction(ConflictAction conflictAction) {
        mConflictAction = conflictAction;
        return this;
    }

    public Set<M> set() {
        return new Set<>(mTable, mConflictAction);
    }
}
