package com.fenvetix.calendarapp.util;

import java.util.Calendar;

import org.joda.time.DateTime;
import org.joda.time.Days;
import org.joda.time.format.DateTimeFormat;

/**
 * The one place the app asks for "now", plus the date arithmetic built on it.
 */
public class CalendarHelper {

    public static DateTime getNow() {
        return new DateTime();
    }

    public static long getNowMillis() {
        return getNow().getMillis();
    }

    /**
     * The start of today in the default time zone.
     */
    public static DateTime getTodayNoTime() {
        // This gives the first valid instant of the day, even on days whose midnight is skipped by
        // a daylight-saving change.
        return getNow().withTimeAtStartOfDay();
    }

    public static DateTime getDateAtYearsFromDate(DateTime date, int years) {
        // A date that does not exist in the target year is moved to the last valid day. For
        // example, Feb 29 plus one year gives Feb 28.
        return date.plusYears(years);
    }

    /**
     * Whole calendar days from one date to the other, ignoring the time of day; negative when to
     * is before from.
     */
    public static long daysBetweenNoTime(DateTime from, DateTime to) {
        // Only the dates count, each in its own zone. For example, Monday 23:00 to Tuesday 01:00
        // gives 1.
        return Days.daysBetween(from.toLocalDate(), to.toLocalDate()).getDays();
    }

    public static String formatWithPattern(DateTime date, String pattern) {
        // The pattern is parsed on every call. An invalid pattern throws IllegalArgumentException.
        return DateTimeFormat.forPattern(pattern).print(date);
    }

    /**
     * Now, with the hour, minutes, seconds and millis cleared.
     */
    public Calendar getCurrentCalendarNoTime() {
        // Same zone as getNow, so the cleared fields give midnight in the default time zone.
        Calendar c = getNow().toGregorianCalendar();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c;
    }
}
