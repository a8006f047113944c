/*
 * Declares an empty interface with no members.
 */
package com.fenvetix.calendarapp.app;

public interface CalendarContainerListItem {
}
