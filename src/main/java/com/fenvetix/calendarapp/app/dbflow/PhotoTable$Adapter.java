package com.fenvetix.calendarapp.app.dbflow;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.raizlabs.android.dbflow.sql.builder.Condition;
import com.raizlabs.android.dbflow.sql.builder.ConditionQueryBuilder;
import com.raizlabs.android.dbflow.structure.ModelAdapter;

/**
 * Maps {@link PhotoTable} models to and from the database.
 */
public final class PhotoTable$Adapter extends ModelAdapter<PhotoTable> {

    /**
     * Gets the model class.
     *
     * @return The class
     */
    @Override
    public Class<PhotoTable> getModelClass() {
        return PhotoTable.class;
    }

    /**
     * Gets the table name.
     *
     * @return The table name
     */
    @Override
    public String getTableName() {
        return PhotoTable.ENDPOINT;
    }

    /**
     * Binds the model values to the insert statement, starting at index 1.
     *
     * @param statement The statement to bind to
     * @param model     The model to convert from
     */
    @Override
    public void bindToStatement(SQLiteStatement statement, PhotoTable model) {
        // Indexes 1 to 7 follow the column order of getInsertStatementQuery; photoId is left out
        // because it is autoincremented.
        statement.bindLong(1, model.memberId);
        statement.bindLong(2, model.babyId);
        // The int milestone is widened to long for binding.
        statement.bindLong(3, model.milestone);
        if (model.description!= null) {
            statement.bindString(4, model.description);
        } else {
            statement.bindNull(4);
        }
        if (model.photoFilePath!= null) {
            statement.bindString(5, model.photoFilePath);
        } else {
            statement.bindNull(5);
        }
        if (model.thumbFilePath!= null) {
            statement.bindString(6, model.thumbFilePath);
        } else {
            statement.bindNull(6);
        }
        statement.bindLong(7, model.timestamp);
    }

    /**
     * Binds the model values to the {@link ContentValues}.
     *
     * @param contentValues The values to set
     * @param model     The model to convert from
     */
    @Override
    public void bindToContentValues(ContentValues contentValues, PhotoTable model) {
        // Unlike bindToInsertValues, this includes photoId, so it suits updates of existing rows.
        contentValues.put(PhotoTable$Table.PHOTOID, model.photoId);
        contentValues.put(PhotoTable$Table.MEMBERID, model.memberId);
        contentValues.put(PhotoTable$Table.BABYID, model.babyId);
        contentValues.put(PhotoTable$Table.MILESTONE, model.milestone);
        if (model.description!= null) {
            contentValues.put(PhotoTable$Table.DESCRIPTION, model.description);
        } else {
            contentValues.putNull(PhotoTable$Table.DESCRIPTION);
        }
        if (model.photoFilePath!= null) {
            contentValues.put(PhotoTable$Table.PHOTOFILEPATH, model.photoFilePath);
        } else {
            contentValues.putNull(PhotoTable$Table.PHOTOFILEPATH);
        }
        if (model.thumbFilePath!= null) {
            contentValues.put(PhotoTable$Table.THUMBFILEPATH, model.thumbFilePath);
        } else {
            contentValues.putNull(PhotoTable$Table.THUMBFILEPATH);
        }
        contentValues.put(PhotoTable$Table.TIMESTAMP, model.timestamp);
    }

    /**
     * Binds the model values to the {@link ContentValues} that are inserted, leaving out the autoincrement id.
     *
     * @param contentValues The values to set.
     * @param model         The model to convert from
     */
    @Override
    public void bindToInsertValues(ContentValues contentValues, PhotoTable model) {
        // photoId is omitted so SQLite assigns it; including 0 here would insert a row with id 0.
        contentValues.put(PhotoTable$Table.MEMBERID, model.memberId);
        contentValues.put(PhotoTable$Table.BABYID, model.babyId);
        contentValues.put(PhotoTable$Table.MILESTONE, model.milestone);
        if (model.description!= null) {
            contentValues.put(PhotoTable$Table.DESCRIPTION, model.description);
        } else {
            contentValues.putNull(PhotoTable$Table.DESCRIPTION);
        }
        if (model.photoFilePath!= null) {
            contentValues.put(PhotoTable$Table.PHOTOFILEPATH, model.photoFilePath);
        } else {
            contentValues.putNull(PhotoTable$Table.PHOTOFILEPATH);
        }
        if (model.thumbFilePath!= null) {
            contentValues.put(PhotoTable$Table.THUMBFILEPATH, model.thumbFilePath);
        } else {
            contentValues.putNull(PhotoTable$Table.THUMBFILEPATH);
        }
        contentValues.put(PhotoTable$Table.TIMESTAMP, model.timestamp);
    }

    /**
     * This method converts the data in {@link android.database.Cursor} to an instance of the Model.
     *
     * @param cursor The cursor to retrieve from.
     * @param model  The model to convert to.
     */
    @Override
    public void loadFromCursor(Cursor cursor, PhotoTable model) {
        int index;
        // A column missing from the cursor's projection leaves the model's field unchanged instead
        // of failing.
        index = cursor.getColumnIndex(PhotoTable$Table.PHOTOID);
        if (index != -1) {
            model.photoId = cursor.getInt(index);
        }
        index = cursor.getColumnIndex(PhotoTable$Table.MEMBERID);
        if (index != -1) {
            model.memberId = cursor.getLong(index);
        }
        index = cursor.getColumnIndex(PhotoTable$Table.BABYID);
        if (index != -1) {
            model.babyId = cursor.getLong(index);
        }
        index = cursor.getColumnIndex(PhotoTable$Table.MILESTONE);
        if (index != -1) {
            model.milestone = cursor.getInt(index);
        }
        index = cursor.getColumnIndex(PhotoTable$Table.DESCRIPTION);
        if (index != -1) {
            // Explicit null check so a NULL text column becomes null rather than relying on
            // getString.
            if (cursor.isNull(index)) {
                model.description = null;
            } else {
                model.description = cursor.getString(index);
            }
        }
        index = cursor.getColumnIndex(PhotoTable$Table.PHOTOFILEPATH);
        if (index != -1) {
            if (cursor.isNull(index)) {
                model.photoFilePath = null;
            } else {
                model.photoFilePath = cursor.getString(index);
            }
        }
        index = cursor.getColumnIndex(PhotoTable$Table.THUMBFILEPATH);
        if (index != -1) {
            if (cursor.isNull(index)) {
                model.thumbFilePath = null;
            } else {
                model.thumbFilePath = cursor.getString(index);
            }
        }
        index = cursor.getColumnIndex(PhotoTable$Table.TIMESTAMP);
        if (index != -1) {
            model.timestamp = cursor.getLong(index);
        }
    }

    /**
     * Returns a new instance of the {@link PhotoTable} class.
     *
     * @return A new instance of the underlying model class.
     */
    @Override
    public final PhotoTable newInstance() {
        return new PhotoTable();
    }

    /**
     * This will set the value of the autoincrement int into the model.
     *
     * @param model    The model to update
     * @param insertId The id returned by the insert
     */
    @Override
    public void updateAutoIncrement(PhotoTable model, long insertId) {
        // Narrowed to int; row ids above Integer.MAX_VALUE would wrap.
        model.photoId = (int) insertId;
    }

    @Override
    public long getAutoIncrementingId(PhotoTable model) {
        return model.photoId;
    }

    /**
     * @return The SQL that inserts an object into the database.
     */
    @Override
    protected final String getInsertStatementQuery() {
        // The column order here fixes the bind indexes used in bindToStatement.
        return "INSERT INTO `PhotoTable` (`MEMBERID`, `BABYID`, `MILESTONE`, `DESCRIPTION`, `PHOTOFILEPATH`, `THUMBFILEPATH`, `TIMESTAMP`) VALUES (?, ?, ?, ?, ?, ?, ?)";
    }

    /**
     * @return The name of the autoincrementing column.
     */
    @Override
    public String getAutoIncrementingColumnName() {
        return PhotoTable$Table.PHOTOID;
    }

    /**
     * @return True if the model has been assigned an id.
     */
    @Override
    public boolean exists(PhotoTable model) {
        // A model with photoId 0 (never inserted, or the default constructor) counts as not
        // existing, so it is inserted rather than updated.
        return model.photoId > 0;
    }

    /**
     * Returns the condition that selects this model by its primary key.
     *
     * @param model The model
     * @return The where to retrieve this model.
     */
    @Override
    public ConditionQueryBuilder<PhotoTable> getPrimaryModelWhere(PhotoTable model) {
        return new ConditionQueryBuilder<>(PhotoTable.class,
                Condition.column(PhotoTable$Table.PHOTOID).is(model.photoId));
    }

    /**
     * Returns the primary key condition with a "?" placeholder. To query
     * for a given model, see: {@link #getPrimaryModelWhere(PhotoTable)}.
     *
     * @return The where statement of the primary key
     */
    @Override
    public ConditionQueryBuilder<PhotoTable> createPrimaryModelWhere() {
        return new ConditionQueryBuilder<>(PhotoTable.class,
                Condition.column(PhotoTable$Table.PHOTOID).is("?"));
    }

    /**
     * Used to create the table
     *
     * @return The statement to make the table when it does not exist.
     */
    @Override
    public String getCreationQuery() {
        // photoId is INTEGER PRIMARY KEY AUTOINCREMENT, so ids are never reused after deletes.
        // Because of IF NOT EXISTS, changes here do not alter an existing table without a
        // migration.
        return "CREATE TABLE IF NOT EXISTS `PhotoTable`(`photoId` INTEGER PRIMARY KEY AUTOINCREMENT, `memberId` INTEGER, `babyId` INTEGER, `milestone` INTEGER, `description` TEXT, `photoFilePath` TEXT, `thumbFilePath` TEXT, `timestamp` INTEGER);";
    }
}
