package com.fenvetix.mybabytoday.app.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.fenvetix.mybabytoday.app.provider.solidfoodtracker.SolidFoodTrackerColumns;

/**
 * Opens the solid food tracker database and creates its one table. The lifecycle hooks are
 * handed to {@link SolidFoodTrackerHelperCallbacks}.
 */
public class SolidFoodTrackerSQLiteOpenHelper extends SQLiteOpenHelper {
    public static final String DATABASE_FILE_NAME = "solidfoodtracker.db";
    private static final int DATABASE_VERSION = 1;

    // @formatter:off
    public static final String SQL_CREATE_TABLE_SOLID_FOOD_TRACKER = "CREATE TABLE IF NOT EXISTS "
            + SolidFoodTrackerColumns.TABLE_NAME + " ( "
            + SolidFoodTrackerColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + SolidFoodTrackerColumns.FOOD + " TEXT NOT NULL, "
            + SolidFoodTrackerColumns.DATE + " INTEGER NOT NULL, "
            + SolidFoodTrackerColumns.CONTINUE_TO_FEED + " INTEGER, "
            + SolidFoodTrackerColumns.REACTION + " INTEGER, "
            + SolidFoodTrackerColumns.DESCRIPTION + " TEXT NOT NULL "
            + " );";
    // @formatter:on

    private final Context mContext;
    private final SolidFoodTrackerHelperCallbacks mOpenHelperCallbacks;

    public SolidFoodTrackerSQLiteOpenHelper(Context context) {
        super(context, DATABASE_FILE_NAME, null, DATABASE_VERSION);
        mContext = context;
        mOpenHelperCallbacks = new SolidFoodTrackerHelperCallbacks();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        mOpenHelperCallbacks.onPreCreate(mContext, db);
        db.execSQL(SQL_CREATE_TABLE_SOLID_FOOD_TRACKER);
        mOpenHelperCallbacks.onPostCreate(mContext, db);
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
        mOpenHelperCallbacks.onOpen(mContext, db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        mOpenHelperCallbacks.onUpgrade(mContext, db, oldVersion, newVersion);
    }
}
