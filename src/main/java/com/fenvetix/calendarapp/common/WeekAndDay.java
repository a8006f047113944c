/*
 * Pairs a Week with one of its Days and orders them against other days or weeks by subtraction. It
 * compares days by their days-in value and weeks by their pregnancy week.
 */
package com.fenvetix.calendarapp.common;

public class WeekAndDay implements ContainerAndDay {
  private final Week week;
  private final Day day;
  
  public WeekAndDay(final Week week, final Day day) {
    this.week = week;
    this.day = day;
  }
 
  
  public Week getWeek() {
    return week;
  }
  
  
  @Override
  public Day getDay() {
    return day;
  }


  @Override
  public CalendarContainer getCalendarContainer() {
    return getWeek();
  }
 
  
  @Override
  public int compareTo(final Day d) {
    // Negative when this day comes first: days-in 10 against 14 gives -4.
    return getDay().getDaysIn() - d.getDaysIn();
  }
  
  
  @Override
  public int compareTo(final CalendarContainer c) throws RuntimeException {
    // Only Weeks are accepted; any other container type throws.
    if (!(c instanceof Week)) {
      throw new RuntimeException("Can't compare type to week");
    }
    final Week w = (Week) c;
    // Because w has the static type Week, this call goes to compareTo(Week) and does not recurse
    // into this method.
    return compareTo(w);
  }
  
  
  public int compareTo(final Week w) {
    return getWeek().getWeeksInPregnancy() - w.getWeeksInPregnancy();
  }
  

  @Override
  public String toString() {
    // Shows the week's sort order, not its pregnancy week.
    return "WeekAndDay:" + week.getSortOrder() + "/" + day.getDaysIn();
  }
}
