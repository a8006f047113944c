package com.fenvetix.app;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Wrapper for accessing application configurable values.
 * 
 */
public class BcAppConfig {
	private static final String BC_CONFIG_ASSET_LOCATION = "config";
	private static final String BC_RESOURCE_FILENAME_BABY = "bcapp.baby.properties";
	private static final String BC_RESOURCE_FILENAME_PREG = "bcapp.preg.properties";
	private static final String BC_RESOURCE_FILENAME = "bcapp.properties";
	public static final String EXCEPTION_PROPERTIES_PREFIX = "exception.";
	
	private static final Properties bcAppConfig = new Properties();

	private BcAppConfig() {
		return;
	}

	/**
	 * Get the contents of the bcapp configuration properties file
	 * 
	 * @return a set of key/value pairs representing the parsed
	 */
	private static Properties getBcAppConfig(Context context) {
		// The unsynchronized emptiness check lets callers skip the lock once loaded;
		// loadProperties checks again under the lock so only one caller reads the files.
		if (bcAppConfig.isEmpty()) {
			try {
				loadProperties(context);
			} catch (final IOException e) {
				// A failed read is only logged, so the set stays empty and the next lookup retries
				// the load.
				Log.e(BcAppConfig.class.getName(), "exception reading application properties.", e);
			}
		}
		return bcAppConfig;
	}

	/**
	 * The files load into the one shared set in order, so a key in a later file replaces the same
	 * key from an earlier one.
	 */
	private static synchronized void loadProperties(Context context) throws IOException {
		if (bcAppConfig.isEmpty()) {
			if (context == null) {
				// Without a context, fall back to the class path
				final InputStream bcAppConfigStream = ClassLoader.getSystemResourceAsStream(BC_RESOURCE_FILENAME);
				bcAppConfig.load(bcAppConfigStream);
			} else {
				AssetManager assets = context.getAssets();
				// Asset paths are relative to the assets root, for example
				// "config/bcapp.properties".
				String configDir = BC_CONFIG_ASSET_LOCATION + '/';
				InputStream stream = assets.open(configDir + BC_RESOURCE_FILENAME, AssetManager.ACCESS_BUFFER);
				bcAppConfig.load(stream);
				// Loaded second, so baby values win over the general file for any shared key.
				InputStream babyConfigStream = assets.open(configDir + BC_RESOURCE_FILENAME_BABY, AssetManager.ACCESS_BUFFER);
				bcAppConfig.load(babyConfigStream);
			}
		}
	}

	public static void initializeBcAppConfig(Context context) {
		getBcAppConfig(context);
	}

	/**
	 * Get the configuration property with the given key. If no property exists
	 * for the given key, returns null.
	 * 
	 * @param propertyKey
	 *            the name of the property
	 * @return the value of the specified property, or null if no such property
	 *         exists
	 */
	public static String getBcAppConfigProperty(String propertyKey) {
		// Passing a null context only works once initializeBcAppConfig has loaded from assets;
		// otherwise this falls back to the class path file.
		return getBcAppConfigProperty(null, propertyKey, (String) null);
	}

	/**
	 * Get the configuration property with the given key, or the provided default
	 * value if no such property exists.
	 * 
	 * @param propertyKey
	 *            the name of the property
	 * @param defaultValue
	 *            default value to use if no such property exists
	 * @return the value of the specified property, or "defaultValue" if no such
	 *         property exists
	 */
	public static String getBcAppConfigProperty(String propertyKey, String defaultValue) {
		return getBcAppConfigProperty(null, propertyKey, defaultValue);
	}
	
	/**
	 * Get the configuration property with the given key, or the provided default
	 * value if no such property exists.
	 * 
	 * @param propertyKey
	 *            the name of the property
	 * @param defaultValue
	 *            default value to use if no such property exists
	 * @return the value of the specified property, or "defaultValue" if no such
	 *         property exists
	 */
	public static String getBcAppConfigProperty(Context context, String propertyKey, String defaultValue) {
		Properties tps = getBcAppConfig(context);
		// A null default means getProperty returns null for a missing key.
		return defaultValue == null ? tps.getProperty(propertyKey) : tps.getProperty(propertyKey, defaultValue);
	}
}
