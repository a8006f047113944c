// Stand-in for Google Tag Manager (com.google.android.gms.tagmanager), which no package registry
// serves: the key/value pairs the app pushes for its tags.
package com.google.android.gms.tagmanager;

import java.util.HashMap;
import java.util.Map;

public class DataLayer {

    private final Map<String, Object> mValues = new HashMap<>();

    DataLayer() {
    }

    public void push(String key, Object value) {
        synchronized (mValues) {
            mValues.put(key, value);
        }
    }
}
