package com.fenvetix.mybabytoday.app.provider.base;

import android.net.Uri;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Builds a WHERE clause and its arguments. Values always go in as "?" arguments, never into the
 * clause text.
 */
public abstract class AbstractSelection<T extends AbstractSelection<?>> {
    private static final String EQ = "=?";
    private static final String PAREN_OPEN = "(";
    private static final String PAREN_CLOSE = ")";
    private static final String AND = " AND ";
    private static final String OR = " OR ";
    private static final String IS_NULL = " IS NULL";
    private static final String IS_NOT_NULL = " IS NOT NULL";
    private static final String IN = " IN (";
    private static final String NOT_IN = " NOT IN (";
    private static final String COMMA = ",";
    private static final String GT = ">?";
    private static final String LT = "<?";
    private static final String GT_EQ = ">=?";
    private static final String LT_EQ = "<=?";
    private static final String NOT_EQ = "<>?";
    private static final String LIKE = " LIKE ?";

    private final StringBuilder mSelection = new StringBuilder();
    private final List<String> mSelectionArgs = new ArrayList<>(5);

    /**
     * Each add call joins its condition to the previous one with AND.
     */
    private void startCondition() {
        if (mSelection.length() > 0) mSelection.append(AND);
    }

    protected void addEquals(String column, Object[] value) {
        addComparison(column, value, IS_NULL, IN, EQ);
    }

    protected void addNotEquals(String column, Object[] value) {
        addComparison(column, value, IS_NOT_NULL, NOT_IN, NOT_EQ);
    }

    /**
     * A null value (or a single null) compares with nullOp, several values with an inOp clause and
     * one value with eqOp.
     */
    private void addComparison(String column, Object[] value, String nullOp, String inOp, String eqOp) {
        startCondition();
        if (value == null || (value.length == 1 && value[0] == null)) {
            mSelection.append(column).append(nullOp);
        } else if (value.length > 1) {
            mSelection.append(column).append(inOp);
            for (int i = 0; i < value.length; i++) {
                mSelection.append("?");
                if (i < value.length - 1) {
                    mSelection.append(COMMA);
                }
                mSelectionArgs.add(valueOf(value[i]));
            }
            mSelection.append(PAREN_CLOSE);
        } else {
            mSelection.append(column).append(eqOp);
            mSelectionArgs.add(valueOf(value[0]));
        }
    }

    protected void addLike(String column, String[] values) {
        startCondition();
        mSelection.append(PAREN_OPEN);
        for (int i = 0; i < values.length; i++) {
            mSelection.append(column).append(LIKE);
            mSelectionArgs.add(values[i]);
            if (i < values.length - 1) {
                mSelection.append(OR);
            }
        }
        mSelection.append(PAREN_CLOSE);
    }

    protected void addGreaterThan(String column, Object value) {
        startCondition();
        mSelection.append(column).append(GT);
        mSelectionArgs.add(valueOf(value));
    }

    protected void addGreaterThanOrEquals(String column, Object value) {
        startCondition();
        mSelection.append(column).append(GT_EQ);
        mSelectionArgs.add(valueOf(value));
    }

    protected void addLessThan(String column, Object value) {
        startCondition();
        mSelection.append(column).append(LT);
        mSelectionArgs.add(valueOf(value));
    }

    protected void addLessThanOrEquals(String column, Object value) {
        startCondition();
        mSelection.append(column).append(LT_EQ);
        mSelectionArgs.add(valueOf(value));
    }

    /**
     * Turns a value into its stored form: dates as milliseconds, booleans as 1/0 and enums as their
     * ordinal, matching what the ContentValues classes write.
     */
    private String valueOf(Object obj) {
        if (obj instanceof Date) {
            return String.valueOf(((Date) obj).getTime());
        } else if (obj instanceof Boolean) {
            return (Boolean) obj ? "1" : "0";
        } else if (obj instanceof Enum) {
            return String.valueOf(((Enum<?>) obj).ordinal());
        }
        return String.valueOf(obj);
    }

    protected Object[] toObjectArray(long... array) {
        Object[] res = new Object[array.length];
        for (int i = 0; i < array.length; i++) {
            res[i] = array[i];
        }
        return res;
    }

    /**
     * Returns the selection produced by this object.
     */
    public String sel() {
        return mSelection.toString();
    }

    /**
     * Returns the selection arguments produced by this object, or null if there are none.
     */
    public String[] args() {
        int size = mSelectionArgs.size();
        if (size == 0) return null;
        return mSelectionArgs.toArray(new String[size]);
    }

    /**
     * Returns the {@code uri} argument to pass to the {@code ContentResolver} methods.
     */
    public abstract Uri uri();
}
