/*
 * Places "today" on a baby's calendar by counting the days since birth, once, at construction. It
 * then finds the month and day in the stage content whose days-in value matches that count. Counts
 * below day 0 mean not born yet, and counts past the content's last day mean too old; lenient
 * lookups clamp to those ends, and strict ones give null.
 */
package com.fenvetix.calendarapp.util;

import com.fenvetix.calendarapp.common.BabyStageContent;
import com.fenvetix.calendarapp.common.Day;
import com.fenvetix.calendarapp.common.Month;
import com.fenvetix.calendarapp.common.MonthAndDay;

import org.joda.time.DateTime;
import org.joda.time.Days;

public class BabyStageMapper implements StageMapper {

  public static final int BABY_FIRST_DAY_IN = 0;

  private final BabyStageContent stageContent;
  private final int lastDaysIn;
  final DateTime today;
  final DateTime birthday;
  private final int daysIn;

  public BabyStageMapper(final BabyStageContent stageContent, final DateTime birthday, final DateTime today) {
    this.stageContent = stageContent;
    lastDaysIn = this.stageContent.getLastDaysIn();
    this.today = today;
    this.birthday = birthday;
    // Fixed at construction, so later checks keep using the count as of the given today.
    this.daysIn = daysBetween(birthday, today);
  }

  public int daysBetween(final DateTime birthday, final DateTime today) {
    return Days.daysBetween(birthday, today).getDays();
  }

  @Override
  public BabyStageContent getStageContent() {
    return stageContent;
  }

  @Override
  public int getLastDaysIn() {
    return lastDaysIn;
  }

  @Override
  public boolean isNotBorn() {
    // True when today falls before the birthday, making the count negative.
    return getDaysIn() < BABY_FIRST_DAY_IN;
  }

  @Override
  public boolean isTooOld() {
    return getDaysIn() > getLastDaysIn();
  }

  @Override
  public MonthAndDay getMonthAndDay(final boolean lenient) {
    MonthAndDay ret = null;

    int testDaysIn = getDaysIn();
    final int lastDaysIn = getLastDaysIn();

    // Lenient mode clamps out-of-range counts: -10 becomes day 0, and a count past the last day
    // becomes the last day.
    if (lenient) {
      if (isNotBorn()) {
        testDaysIn = BABY_FIRST_DAY_IN;
      } else if (isTooOld()) {
        testDaysIn = lastDaysIn;
      }
    } else if (isNotBorn() || isTooOld()) {
      return ret;
    }

    // Stop at the first matching day
    search:
    for (Month month : stageContent.getCalendarContainerList()) {
      for (Day day : month.getDays()) {
        if (testDaysIn == day.getDaysIn()) {
          ret = new MonthAndDay(month, day);
          break search;
        }
      }
    }

    return ret;
  }

  @Override
  public int getDaysIn() {
    return daysIn;
  }
}
