// Stand-in for DBFlow 2.x (com.raizlabs.android.dbflow), which no package registry serves:
// the WHERE part, which runs the statement on the model's SQLite database.
package com.raizlabs.android.dbflow.sql.language;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.raizlabs.android.dbflow.annotation.ConflictAction;
import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.structure.Model;
import com.raizlabs.android.dbflow.structure.ModelAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds a WHERE clause and its "?" arguments from a From, then runs the statement on the SQLite
 * database that FlowManager finds for the model's table. SELECTs give a cursor, or models filled
 * in by the table's adapter; count() runs a delete, an update or a row count, by the From's kind.
 * An empty clause becomes null, which also drops the arguments and matches every row.
 */
public class Where<M extends Model> {

    private final From<M> mFrom;

    private final String mClause;

    private final String[] mArgs;

    private String mOrderBy;

    Where(From<M> from, String clause, String[] args) {
        mFrom = from;
        mClause = TextUtils.isEmpty(clause) ? null : clause;
        mArgs = mClause == null ? null : args;
    }

    public Where<M> orderBy(boolean ascending, String... columns) {
        StringBuilder orderBy = new StringBuilder();
        for (String column : columns) {
            if (orderBy.length() > 0) {
                orderBy.append(", ");
            }
            orderBy.append('`').append(column).append('`').append(ascending ? " ASC" : " DESC");
        }
        mOrderBy = orderBy.toString();
        return this;
    }

    /**
     * A raw ORDER BY clause; null or empty leaves the rows unordered.
     */
    public Where<M> orderBy(String orderBy) {
        mOrderBy = TextUtils.isEmpty(orderBy) ? null : orderBy;
        return this;
    }

    /**
     * Runs the SELECT.
     */
    public Cursor query() {
        return query(null);
    }

    public List<M> queryList() {
        ModelAdapter<M> adapter = FlowManager.getModelAdapter(mFrom.mTable);
        List<M> list = new ArrayList<>();
        Cursor cursor = query(null);
        try {
            while (cursor.moveToNext()) {
                M model = adapter.newInstance();
                adapter.loadFromCursor(cursor, model);
                list.add(model);
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    /**
     * @return The first row, or null when none matches.
     */
    public M querySingle() {
        ModelAdapter<M> adapter = FlowManager.getModelAdapter(mFrom.mTable);
        Cursor cursor = query("1");
        try {
            if (!cursor.moveToFirst()) {
                return null;
            }
            M model = adapter.newInstance();
            adapter.loadFromCursor(cursor, model);
            return model;
        } finally {
            cursor.close();
        }
    }

    /**
     * Runs the statement: a SELECT counts the matching rows; a DELETE or UPDATE returns the
     * number of rows it changed.
     */
    public long count() {
        ModelAdapter<M> adapter = FlowManager.getModelAdapter(mFrom.mTable);
        SQLiteDatabase db = database();
        switch (mFrom.mKind) {
            case DELETE:
                return db.delete(adapter.getTableName(), mClause, mArgs);
            case UPDATE:
                return db.updateWithOnConflict(adapter.getTableName(), mFrom.mValues, mClause, mArgs,
                        ConflictAction.getSQLiteDatabaseAlgorithmInt(mFrom.mConflictAction));
            default:
                return DatabaseUtils.queryNumEntries(db, adapter.getTableName(), mClause, mArgs);
        }
    }

    private Cursor query(String limit) {
        if (mFrom.mKind != From.Kind.SELECT) {
            throw new IllegalStateException("Only a SELECT can be queried");
        }
        ModelAdapter<M> adapter = FlowManager.getModelAdapter(mFrom.mTable);
        return database().query(adapter.getTableName(), mFrom.mColumns, mClause, mArgs, null, null,
                mOrderBy, limit);
    }

    private SQLiteDatabase database() {
        return FlowManager.getDatabaseForTable(mFrom.mTable).getWritableDatabase();
    }
}
