package com.fenvetix.calendarapp.app;

import com.fenvetix.app.BaseDatastore;

/**
 * For classes that are in the core and need to reference some of the view controllers
 * that are in the app, we need to create a configuration object so that the app can
 * fill these in at runtime
 */
public abstract class ClassConfig {
	private static ClassConfig config;
	private static Object lock = new Object(); // lock object to sync config set/get

	/**
	 * the default activity for the skip notice screen
	 */
	public Class<?> skip_activity_class;
	
	/**
	 * the default activity for the settings screen
	 */
	public Class<?> settings_activity_class;
	
	/**
	 * the default activity for the signup screen
	 */
	public Class<?> signup_activity_class;
	
	/**
	 * the default activity for the products screen
	 */
	public Class<?> products_activity_class;

	/**
	 * the default activity for the more apps screen
	 */
	public Class<?> more_apps_activity_class;
	
	/**
	 * the default activity for when opening url externally is not possible
	 */
	public Class<?> web_content_activity_class;
	
	/**
	 * the activity that can play videos.  Will probably need to write custom activities for this in the client
	 */
	public Class<?> bc_player_activity_class;
	
	/**
	 * the activity that can show artifacts that you click on.  Will probably need to write custom activities for this in the client
	 */
	public Class<?> artifact_detail_activity_class;
	
	/**
	 * the activity that can show images that you click on.  Will probably need to write custom activities for this in the client
	 */
	public Class<?> image_artifact_detail_activity_class;
	
	/**
	 * specifies a reference to the class that uses the app's cache.  Will probably need to write custom data store for 
	 * this in the client
	 */
	public Class<? extends BaseDatastore> data_store_class;
	
	/**
	 * gets the current ClassConfig 
	 * @return ClassConfig
	 */
	public static ClassConfig getInstance(){
		// The read takes no lock, so a reader on another thread is not guaranteed by the lock
		// alone to see a value set in setInstance. Returns null until setInstance has been called.
		return config;
	}	

	/**
	 * set the current ClassConfig in a thread-safe way
	 * @param c
	 */
	public static void setInstance(ClassConfig c){
		// Only writers hold the lock. Readers in getInstance never take it, so it orders writers
		// against each other and nothing more.
		synchronized(lock){
			ClassConfig.config = c;
		}
	}
}
