// Stand-in for com.example.android.SharedPreferencesCompat (a helper from Android's samples),
// which no package registry serves: saves an editor's changes in the background.
package com.example.android;

import android.content.SharedPreferences;

public final class SharedPreferencesCompat {

    private SharedPreferencesCompat() {
    }

    public static void apply(SharedPreferences.Editor editor) {
        editor.apply();
    }
}
