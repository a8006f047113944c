package com.fenvetix.app.utils;

import org.joda.time.DateTime;

public class DateUtils {
    // basic idea is that if withMillisOfDay fails, we move forward and try again.  up to a max of 4 tries


    public static DateTime safeWithMillisOfDay(DateTime inTime, int millis) {
        int increase = 0;
        // there's no effect if there's no skipped time
        while (increase < 14400000) {  // 4 hours in millis
            try {
                return inTime.withMillisOfDay(millis);
            } catch (Exception E) {
                // Offsets tried are 0, 1h, 3h and 6h. After four failures, inTime is returned
                // unchanged.
                increase = increase + 60 * 60 * 1000; // 60 seconds 60 mins 1000 milliseconds
                millis = millis + increase;
            }
        }
        return inTime;
    }
}
