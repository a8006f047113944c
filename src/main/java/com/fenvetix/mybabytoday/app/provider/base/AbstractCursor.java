/*
 * Wraps a database cursor with typed getters addressed by column name. Each column's index is
 * cached, so repeated reads skip the lookup. Every typed getter returns null when the column holds
 * SQL NULL, rather than a zero or empty default.
 */
package com.fenvetix.mybabytoday.app.provider.base;

import android.database.Cursor;
import android.database.CursorWrapper;

import java.util.Date;
import java.util.HashMap;

public abstract class AbstractCursor extends CursorWrapper {

    private HashMap<String, Integer> mColumnIndexes;

    public AbstractCursor(Cursor cursor) {
        super(cursor);
        mColumnIndexes = new HashMap<>();
    }

    /**
     * The Long from getLongOrNull is unboxed here, so the _id column must not be NULL.
     */
    public long getId() {
        return getLongOrNull("_id");
    }

    /**
     * The first call for a name uses getColumnIndexOrThrow, which throws IllegalArgumentException
     * for an unknown column. Later calls for that name read the map.
     */
    protected int getCachedColumnIndexOrThrow(String colName) {
        Integer index = mColumnIndexes.get(colName);
        if (index == null) {
            index = getColumnIndexOrThrow(colName);
            mColumnIndexes.put(colName, index);
        }
        return index;
    }

    public String getStringOrNull(String colName) {
        Integer index = getCachedColumnIndexOrThrow(colName);
        return isNull(index) ? null : getString(index);
    }

    public Integer getIntegerOrNull(String colName) {
        Integer index = getCachedColumnIndexOrThrow(colName);
        return isNull(index) ? null : getInt(index);
    }

    public Long getLongOrNull(String colName) {
        Integer index = getCachedColumnIndexOrThrow(colName);
        return isNull(index) ? null : getLong(index);
    }

    public Float getFloatOrNull(String colName) {
        Integer index = getCachedColumnIndexOrThrow(colName);
        return isNull(index) ? null : getFloat(index);
    }

    public Double getDoubleOrNull(String colName) {
        Integer index = getCachedColumnIndexOrThrow(colName);
        return isNull(index) ? null : getDouble(index);
    }

    /**
     * Any nonzero integer reads as true, so 2 or -1 both give true, and only 0 gives false.
     */
    public Boolean getBoolean(String colName) {
        Integer index = getCachedColumnIndexOrThrow(colName);
        return isNull(index) ? null : getInt(index) != 0;
    }

    public java.util.Date getDate(String colName) {
        Integer index = getCachedColumnIndexOrThrow(colName);
        // The column is read as milliseconds since the epoch, so a stored 0 gives the epoch
        // instant.
        return isNull(index) ? null : new Date(getLong(index));
    }
}
