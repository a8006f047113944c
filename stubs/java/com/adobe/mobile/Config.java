// Stand-in for the Adobe Mobile SDK (com.adobe.mobile), which no package registry serves:
// takes the calls and sends nothing.
package com.adobe.mobile;

import android.content.Context;

public final class Config {

    private Config() {
    }

    public static void setContext(Context context) {
    }

    public static void collectLifecycleData() {
    }

    public static void pauseCollectingLifecycleData() {
    }
}
