// Stand-in for DBFlow 2.x (com.raizlabs.android.dbflow), which no package registry serves:
// one "column = value" test of a WHERE clause. The value is passed to SQLite as a parameter.
package com.raizlabs.android.dbflow.sql.builder;

public class Condition {

    private final String mColumn;

    private Object mValue;

    private Condition(String column) {
        mColumn = column;
    }

    public static Condition column(String column) {
        return new Condition(column);
    }

    public Condition is(Object value) {
        mValue = value;
        return this;
    }

    public Condition eq(Object value) {
        return is(value);
    }

    /**
     * Appends this test to the SQL and its value to the arguments.
     */
    void appendTo(StringBuilder sql, java.util.List<String> args) {
        sql.append('`').append(mColumn).append('`');
        if (mValue == null) {
            sql.append(" IS NULL");
        } else {
            sql.append("=?");
            if (mValue instanceof Boolean) {
                args.add((Boolean) mValue ? "1" : "0");
            } else {
                args.add(String.valueOf(mValue));
            }
        }
    }
}
