// Stand-in for DBFlow 2.x (com.raizlabs.android.dbflow), which no package registry serves:
// the base of a table's generated adapter, which maps a model to and from its row.
package com.raizlabs.android.dbflow.structure;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.raizlabs.android.dbflow.annotation.ConflictAction;
import com.raizlabs.android.dbflow.sql.builder.ConditionQueryBuilder;

public abstract class ModelAdapter<M extends Model> {

    public abstract Class<M> getModelClass();

    public abstract String getTableName();

    public abstract void bindToStatement(SQLiteStatement statement, M model);

    /**
     * Binds every column, the primary key too.
     */
    public abstract void bindToContentValues(ContentValues contentValues, M model);

    /**
     * Binds the columns of an insert, without the autoincrementing key.
     */
    public abstract void bindToInsertValues(ContentValues contentValues, M model);

    public abstract void loadFromCursor(Cursor cursor, M model);

    public abstract M newInstance();

    public abstract void updateAutoIncrement(M model, long id);

    public abstract long getAutoIncrementingId(M model);

    public abstract String getAutoIncrementingColumnName();

    protected abstract String getInsertStatementQuery();

    public abstract boolean exists(M model);

    /**
     * @return The condition that selects the model's row by its primary key.
     */
    public abstract ConditionQueryBuilder<M> getPrimaryModelWhere(M model);

    public abstract ConditionQueryBuilder<M> createPrimaryModelWhere();

    /**
     * @return The CREATE TABLE IF NOT EXISTS statement of the table.
     */
    public abstract String getCreationQuery();

    public ConflictAction getInsertOnConflictAction() {
        return ConflictAction.ABORT;
    }

    public ConflictAction getUpdateOnConflictAction() {
        return ConflictAction.ABORT;
    }
}
