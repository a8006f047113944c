// Stand-in for DBFlow 2.x (com.raizlabs.android.dbflow), which no package registry serves:
// one SQLite database, "<NAME>.db", whose tables are made from their adapters' creation queries.
package com.raizlabs.android.dbflow.config;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.raizlabs.android.dbflow.structure.ModelAdapter;

public class BaseDatabaseDefinition {

    private final String mName;

    private final String mPackageName;

    private final SQLiteOpenHelper mHelper;

    BaseDatabaseDefinition(Context context, String name, int version, String packageName) {
        mName = name;
        mPackageName = packageName;
        mHelper = new SQLiteOpenHelper(context, name + ".db", null, version) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // Tables are created as their adapters are first used (addTable).
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                // No migrations: the creation queries only add missing tables.
            }
        };
    }

    public String getDatabaseName() {
        return mName;
    }

    String getPackageName() {
        return mPackageName;
    }

    public SQLiteDatabase getWritableDatabase() {
        return mHelper.getWritableDatabase();
    }

    /**
     * Creates the adapter's table when it does not exist yet.
     */
    void addTable(ModelAdapter<?> adapter) {
        getWritableDatabase().execSQL(adapter.getCreationQuery());
    }
}
