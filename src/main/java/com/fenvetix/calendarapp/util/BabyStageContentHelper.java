/*
 * Rebuilds baby stage content so each day carries a real date counted from a birth date. It draws
 * days in order from the source content's DayIterator and places them into fresh Months, copied
 * from the source months without their days. Each day is stamped with a date, a days-in count and
 * a days-to-go count, and a new month starts whenever the cursor date crosses a whole month of
 * age.
 */
package com.fenvetix.calendarapp.util;

import com.fenvetix.app.utils.DateUtils;
import com.fenvetix.calendarapp.common.BabyStageContent;
import com.fenvetix.calendarapp.common.Day;
import com.fenvetix.calendarapp.common.Month;

import org.joda.time.DateTime;
import org.joda.time.Days;
import org.joda.time.Months;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class BabyStageContentHelper {

  /** Replace saved DateTime objects with a new set based on the given birth date */
  public static BabyStageContent resetStageContentDayDates(BabyStageContent stageContent, DateTime birthDate, String formatPattern) {
    DateTimeFormatter dateTimeFormatter = DateTimeFormat.forPattern(formatPattern);

    BabyStageContent newStageContent = new BabyStageContent();
    newStageContent.setBaseHostName(stageContent.getBaseHostName());

    birthDate = DateUtils.safeWithMillisOfDay(birthDate,0);

    DateTime cursorDateTime = new DateTime(birthDate);
    
    // NOTE: This is tied to BabyStageMapper.BABY_FIRST_DAY_IN
    // which asserts that is day 0.
    int maxLastDaysIn = Days.daysBetween(birthDate, birthDate.plusYears(1)).getDays();
    // Always 0 here, because the cursor still equals the birth date.
    int currAgeInMonths = Months.monthsBetween(birthDate, cursorDateTime).getMonths();

    BabyStageContent.DayIterator dayIterator = stageContent.getDayIterator();
    
    Month month = dayIterator.getCurrMonth();
    Month newMonth = getNewMonth(month);

    int currDaysIn = BabyStageMapper.BABY_FIRST_DAY_IN;
    
    while (dayIterator.hasNext() || dayIterator.hasNextMonth()) {
      // Roll the month and update age
      int newAgeInMonths = Months.monthsBetween(birthDate, cursorDateTime).getMonths();

      if (currAgeInMonths != newAgeInMonths) {
        newStageContent.addCalendarContainer(newMonth);

        // The finished month was already added above, so returning here loses no days. Any days
        // still left in the iterator are dropped.
        if (dayIterator.hasNextMonth()) {
          dayIterator.advanceMonth();

          newMonth = getNewMonth(dayIterator.getCurrMonth());
          newMonth.setAgeInMonths(newAgeInMonths);
          currAgeInMonths = newAgeInMonths;
        } else {
          // day iterator returns days across all months until we reach
          // the end.
          return newStageContent;
        }
      }

      if (dayIterator.hasNext()) {
        Day day = dayIterator.next();
        day.setDateFormatter(dateTimeFormatter);
        day.setDate(cursorDateTime.withTimeAtStartOfDay());
        day.setDaysIn(currDaysIn);
        // With a 365-day year, day 0 gets 365 and day 364 gets 1.
        day.setDaysToGo(maxLastDaysIn - currDaysIn);
        newMonth.addDay(day);

        cursorDateTime = cursorDateTime.plusDays(1);
        currDaysIn++;
      } else {
        break;
      }
    }

    newStageContent.addCalendarContainer(newMonth);

    return newStageContent;
  }

  /**
   * Copies only the checklist flag and the sort order; the new month starts with no days.
   */
  private static Month getNewMonth(Month oldMonth) {
    Month newMonth = new Month();
    newMonth.setHasChecklistArtifact(oldMonth.hasChecklistArtifact);
    newMonth.setSortOrder(oldMonth.getSortOrder());

    return newMonth;
  }
}
