// Stand-in for DBFlow 2.x (com.raizlabs.android.dbflow), which no package registry serves:
// the conflict strategies of an insert or update.
package com.raizlabs.android.dbflow.annotation;

/**
 * What SQLite does when a row clashes with a constraint. The order matches
 * {@link android.database.sqlite.SQLiteDatabase}'s CONFLICT_* values (0 to 5).
 */
public enum ConflictAction {
    NONE, ROLLBACK, ABORT, FAIL, IGNORE, REPLACE;

    /**
     * @return The SQLiteDatabase CONFLICT_* value for the action, as insertWithOnConflict and
     * updateWithOnConflict take it.
     */
    public static int getSQLiteDatabaseAlgorithmInt(ConflictAction action) {
        return action.ordinal();
    }
}
