/*
 * Opens the private SharedPreferences file named INSTALL_PREFS; unlike BaseDatastore's file it is
 * not wrapped in EncryptedPreferences.
 */
package com.fenvetix.app;

import android.content.Context;
import android.content.SharedPreferences;

public class InstallPrefs {

    public static final String INSTALL_PREFS_FILE = "INSTALL_PREFS";

    public static SharedPreferences getInstance(Context context) {
        return context.getSharedPreferences(INSTALL_PREFS_FILE, Context.MODE_PRIVATE);
    }
}
