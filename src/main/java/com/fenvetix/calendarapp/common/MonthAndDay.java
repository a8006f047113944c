/*
 * Pairs a month with a day and orders them against others by the month's sort order or by the
 * day's daysIn.
 */
package com.fenvetix.calendarapp.common;

public class MonthAndDay implements ContainerAndDay
{
    private final Month month;
    private final Day day;
    
    public MonthAndDay(Month month, Day day) {
        this.month = month;
        this.day = day;
    }
    
    public Month getMonth() {
        return month;
    }

    @Override
    public Day getDay() {
       return day;
    }

    @Override
    public CalendarContainer getCalendarContainer() {
        return getMonth();
    }
    
    @Override
    public int compareTo(Day otherDay) {
        // Returns the difference of daysIn values, negative when this day comes first; for
        // example, 3 against 10 gives -7.
        return getDay().getDaysIn() - otherDay.getDaysIn();
    }

    /**
     *   @throws RuntimeException not a Month type
     */ 
    @Override
    public int compareTo(CalendarContainer container) throws RuntimeException {
        // A container that is not a Month fails this cast with ClassCastException before the Month
        // overload runs.
        return compareTo((Month)container);  //will throw exception if not a Month
    }
    
    /**
     * @throws RuntimeException not a Month type
     */
    public int compareTo(Month otherMonth) throws RuntimeException {
        // Only a null argument reaches this branch, since the parameter is already typed Month.
        if(!(otherMonth instanceof Month)) {
            throw new RuntimeException("Can't compare type to month");
        }
        return getMonth().getSortOrder() - otherMonth.getSortOrder();
    }
    
    
    public String toString() {
        return "MonthAndDay:" + month.getSortOrder() + "/" + day.getDaysIn();
    }

    
}
