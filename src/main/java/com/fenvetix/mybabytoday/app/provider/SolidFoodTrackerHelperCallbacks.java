package com.fenvetix.mybabytoday.app.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * Database lifecycle callbacks for the solid food tracker.
 */
public class SolidFoodTrackerHelperCallbacks {
	/**
	 * Every hook below has an empty body, so opening, creating or upgrading the database runs no
	 * statements from this class, whatever the version numbers.
	 */
	private static final String TAG = SolidFoodTrackerHelperCallbacks.class.getSimpleName();

	
	/**
	 * Called when the database is opened.
	 */
	public void onOpen(Context context, SQLiteDatabase db) {
	}

	/**
	 * Called before the database is created.
	 */
	public void onPreCreate(Context context, SQLiteDatabase db) {
	}
	
	/**
	 * Called after the database is created.
	 */
	public void onPostCreate(Context context, SQLiteDatabase db) {
	}
	
	/**
	 * Called to upgrade the database.
	 */
	public void onUpgrade(Context context, SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
