/*
 * Checks that daysBetweenNoTime counts calendar dates between its two arguments rather than
 * 24-hour spans, and that the count is negative when the first argument falls after the second.
 */
package com.fenvetix.calendarapp.util;

import static org.junit.Assert.assertEquals;

import org.joda.time.DateTime;
import org.junit.Test;

public class CalendarHelperTest {

    @Test
    public void countsCalendarDaysIgnoringTheTimeOfDay() {
        // 45 minutes apart, but on two dates.
        assertEquals(1, CalendarHelper.daysBetweenNoTime(new DateTime(2024, 3, 10, 23, 30), new DateTime(2024, 3, 11, 0, 15)));
        // Almost a day apart, but on one date.
        assertEquals(0, CalendarHelper.daysBetweenNoTime(new DateTime(2024, 3, 11, 0, 5), new DateTime(2024, 3, 11, 23, 55)));
    }

    @Test
    public void daysToGoAreNegativeAfterTheDueDate() {
        DateTime due = new DateTime(2024, 3, 11, 0, 0);
        // Moved to 18:00 on a date 280 days earlier, and still counted as 280.
        assertEquals(280, CalendarHelper.daysBetweenNoTime(due.minusDays(280).withHourOfDay(18), due));
        // Four days after the due date, so the result is -4.
        assertEquals(-4, CalendarHelper.daysBetweenNoTime(new DateTime(2024, 3, 15, 9, 0), due));
    }
}
