// Stand-in for DBFlow 2.x (com.raizlabs.android.dbflow), which no package registry serves:
// the WHERE clause made of conditions joined by AND, with its values kept apart as arguments.
package com.raizlabs.android.dbflow.sql.builder;

import com.raizlabs.android.dbflow.structure.Model;

import java.util.ArrayList;
import java.util.List;

public class ConditionQueryBuilder<M extends Model> {

    private final String mQuery;

    private final String[] mArgs;

    public ConditionQueryBuilder(Class<M> table, Condition... conditions) {
        StringBuilder sql = new StringBuilder();
        List<String> args = new ArrayList<>();
        for (Condition condition : conditions) {
            if (sql.length() > 0) {
                sql.append(" AND ");
            }
            condition.appendTo(sql, args);
        }
        mQuery = sql.toString();
        mArgs = args.toArray(new String[args.size()]);
    }

    /**
     * @return The clause, such as "`photoId`=?", or "" with no conditions.
     */
    public String getQuery() {
        return mQuery;
    }

    /**
     * @return The values for the clause's "?" parameters, in order.
     */
    public String[] getArgs() {
        return mArgs;
    }
}
