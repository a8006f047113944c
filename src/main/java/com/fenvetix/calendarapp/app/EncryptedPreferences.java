package com.fenvetix.calendarapp.app;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * EncryptedPreferences is a delegating SharedPreference built on ObscuredSharedPreferences.
 */
public class EncryptedPreferences extends ObscuredSharedPreferences {

    /**
     * Creates a new EncryptedPreference which stores information in the given delegate.
     *
     * @param context the context to use.
     * @param delegate the preferences that hold the stored values.
     */
    public EncryptedPreferences(Context context,  SharedPreferences delegate) {
        // Reads and writes go through the ObscuredSharedPreferences parent into the delegate. This
        // class adds no behaviour of its own.
        super(context, delegate);
    }
}
