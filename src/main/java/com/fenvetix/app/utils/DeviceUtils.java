/*
 * Converts dp to pixels, rounding to the nearest pixel; for example, 10 dp at density 1.5 gives
 * 15.
 */
package com.fenvetix.app.utils;

import android.content.Context;

public class DeviceUtils {
    public static int dp2Px(int sizeInDp, Context ctxt) {
        float scale = ctxt.getResources().getDisplayMetrics().density;
        return (int) (sizeInDp * scale + 0.5f);
    }
}
