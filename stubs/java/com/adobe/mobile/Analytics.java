// Stand-in for the Adobe Mobile SDK (com.adobe.mobile), which no package registry serves:
// takes the calls and sends nothing.
package com.adobe.mobile;

import java.util.Map;

public final class Analytics {

    private Analytics() {
    }

    public static void trackState(String state, Map<String, Object> contextData) {
    }

    public static void trackAction(String action, Map<String, Object> contextData) {
    }
}
