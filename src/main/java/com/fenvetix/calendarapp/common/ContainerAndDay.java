/*
 * Pairs a calendar container with a day and compares either part against another container or day.
 */
package com.fenvetix.calendarapp.common;

public interface ContainerAndDay
{

    public CalendarContainer getCalendarContainer();
    public Day getDay();
    public int compareTo(CalendarContainer otherCalendarContainer);
    public int compareTo(Day otherDay);
    
}
