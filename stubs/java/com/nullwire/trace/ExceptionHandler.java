// Stand-in for nullwire's android-remote-stacktrace (com.nullwire.trace), which no package
// registry serves: a crash report sender with nowhere to send, so it takes the call only.
package com.nullwire.trace;

import android.content.Context;

public final class ExceptionHandler {

    private ExceptionHandler() {
    }

    /**
     * @return Whether stack traces of earlier crashes were found to send; none are kept here.
     */
    public static boolean register(Context context, String url) {
        return false;
    }
}
