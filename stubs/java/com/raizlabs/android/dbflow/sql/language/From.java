// Stand-in for DBFlow 2.x (com.raizlabs.android.dbflow), which no package registry serves:
// the table part of a SELECT, DELETE or UPDATE.
package com.raizlabs.android.dbflow.sql.language;

import android.content.ContentValues;

import com.raizlabs.android.dbflow.annotation.ConflictAction;
import com.raizlabs.android.dbflow.sql.builder.Condition;
import com.raizlabs.android.dbflow.sql.builder.ConditionQueryBuilder;
import com.raizlabs.android.dbflow.structure.Model;

public class From<M extends Model> {

    enum Kind { SELECT, DELETE, UPDATE }

    final Kind mKind;

    final Class<M> mTable;

    final String[] mColumns;

    final ContentValues mValues;

    final ConflictAction mConflictAction;

    From(Kind kind, Class<M> table, String[] columns, ContentValues values,
            ConflictAction conflictAction) {
        mKind = kind;
        mTable = table;
        mColumns = columns;
        mValues = values;
        mConflictAction = conflictAction;
    }

    /**
     * @return A WHERE of all the conditions joined by AND; none selects every row.
     */
    public Where<M> where(Condition... conditions) {
        ConditionQueryBuilder<M> builder = new ConditionQueryBuilder<>(mTable, conditions);
        return new Where<>(this, builder.getQuery(), builder.getArgs());
    }

    /**
     * @param clause The clause with "?" for each argument; null selects every row.
     * @param args   The values of the "?" in order (a String[] as a content provider gets them).
     */
    public Where<M> where(String clause, Object... args) {
        String[] stringArgs = null;
        if (args != null) {
            stringArgs = new String[args.length];
            for (int i = 0; i < args.length; i++) {
                stringArgs[i] = String.valueOf(args[i]);
            }
        }
        return new Where<>(this, clause, stringArgs);
    }
}
