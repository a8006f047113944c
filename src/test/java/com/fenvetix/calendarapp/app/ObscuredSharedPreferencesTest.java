/*
 * Checks the obscuring preferences wrapper over a plain preferences file. Values written through
 * it read back as written, while the stored form differs from the clear value. Writing null
 * removes a string, and a change listener is called only while it is registered.
 */
package com.fenvetix.calendarapp.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ObscuredSharedPreferencesTest {

    @Test
    public void valuesReadBackThroughItButAreNotStoredInClear() {
        Context ctx = RuntimeEnvironment.getApplication();
        SharedPreferences file = ctx.getSharedPreferences("datastore", Context.MODE_PRIVATE);
        // The wrapper and the raw file share one store, so the test can read the raw file to see
        // what is really kept.
        ObscuredSharedPreferences prefs = new EncryptedPreferences(ctx, file);

        prefs.edit().putString("DeviceServiceToken", "token-123").putInt("DeviceVersion", 42)
                .putBoolean("BABY_FORM_COMPLETED", true).commit();

        assertEquals("token-123", prefs.getString("DeviceServiceToken", null));
        assertEquals(42, prefs.getInt("DeviceVersion", -1));
        assertEquals(true, prefs.getBoolean("BABY_FORM_COMPLETED", false));
        assertEquals(-1, prefs.getInt("missing", -1));

        String stored = file.getString("DeviceServiceToken", null);
        assertFalse(stored.contains("token-123"));
        // The int key is read from the raw file with getString, so the test expects the wrapper to
        // store every type as text.
        assertFalse("42".equals(file.getString("DeviceVersion", null)));

        // Writing null for a string makes the default come back on the next read.
        prefs.edit().putString("DeviceServiceToken", null).commit();
        assertNull(prefs.getString("DeviceServiceToken", null));

        // A listener reads the new value from the preferences it is handed, as from these.
        int[] seen = {0};
        SharedPreferences.OnSharedPreferenceChangeListener listener = (changed, key) -> seen[0] = changed.getInt(key, -1);
        prefs.registerOnSharedPreferenceChangeListener(listener);
        prefs.edit().putInt("DeviceVersion", 43).commit();
        assertEquals(43, seen[0]);
        prefs.unregisterOnSharedPreferenceChangeListener(listener);
        prefs.edit().putInt("DeviceVersion", 44).commit();
        // After unregistering, the write of 44 leaves the last seen value at 43.
        assertEquals(43, seen[0]);
    }
}
