// Stand-in for the comScore analytics SDK (com.comscore.analytics), which no package registry
// serves: takes the calls and sends nothing.
package com.comscore.analytics;

import android.content.Context;

public final class comScore {

    private comScore() {
    }

    public static void setAppContext(Context context) {
    }

    public static void setAppName(String appName) {
    }

    public static void setPublisherSecret(String secret) {
    }

    public static void setCustomerC2(String c2) {
    }

    public static void onEnterForeground() {
    }

    public static void onExitForeground() {
    }
}
