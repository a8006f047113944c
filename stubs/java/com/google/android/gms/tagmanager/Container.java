// Stand-in for Google Tag Manager (com.google.android.gms.tagmanager), which no package registry
// serves: a container's values. With no tag service here they are the default container's, a
// JSON object of key/value pairs; a missing key gives false or "".
package com.google.android.gms.tagmanager;

import org.json.JSONObject;

public class Container {

    private final JSONObject mValues;

    Container(JSONObject values) {
        mValues = values;
    }

    public boolean getBoolean(String key) {
        return mValues.optBoolean(key, false);
    }

    public String getString(String key) {
        return mValues.optString(key, "");
    }
}
