/*
 * Holds a baby stage as a list of months and walks their days in order. enhance stamps each month,
 * day and artifact with running counters and flags each month by whether any of its artifacts is a
 * checklist item. getLastDaysIn reads the daysIn of the final day and caches it at the first call,
 * so calling it before enhance keeps the earlier value. DayIterator flattens the months into one
 * sequence of days.
 */
package com.fenvetix.calendarapp.common;

import java.util.Iterator;
import java.util.List;

public class BabyStageContent extends StageContent<Month> {

    private static final long serialVersionUID = 2;

    /**
     * Null until getLastDaysIn first computes it; after that the cached value is returned even if
     * the days change.
     */
    private Integer lastDaysIn = null;

    public List<Month> getMonths() {
        return getCalendarContainerList();
    }

    public DayIterator getDayIterator() {
        return new DayIterator(this);
    }

    public int getLastDaysIn() {
        if (lastDaysIn == null) {
            synchronized (this) {
                if (lastDaysIn == null) {
                    // Requires at least one month, and a last month with at least one day;
                    // otherwise get(size - 1) throws IndexOutOfBoundsException.
                    List<Month> calendarContainer = getCalendarContainerList();
                    final Month lastMonth = calendarContainer.get(calendarContainer.size() - 1);
                    final Day lastDay = lastMonth.getDays().get(lastMonth.getDays().size() - 1);
                    lastDaysIn = lastDay.getDaysIn();
                }
            }
        }
        return lastDaysIn;
    }

    public static class DayIterator implements Iterator<Day> {

        private Iterator<Month> monthIterator;
        private Month currMonth;
        private Iterator<Day> dayIterator;

        @SuppressWarnings("synthetic-access")
		private DayIterator(BabyStageContent stageContent) {
            monthIterator = stageContent.getMonths().iterator();
            currMonth = monthIterator.next();
            dayIterator = currMonth.getDays().iterator();
        }

        private Iterator<Day> getDayIterator() {
            return dayIterator;
        }

        private Iterator<Month> getMonthIterator() {
            return monthIterator;
        }

        @Override
        public boolean hasNext() {
            // True while the current month has days left or more months remain. next() moves
            // to the next month itself once the current month's days are exhausted.
            return getDayIterator().hasNext() || getMonthIterator().hasNext();
        }

        public boolean hasNextMonth() {
            return getMonthIterator().hasNext();
        }

        /**
         * Replaces the day iterator, so any unread days of the previous month are skipped.
         */
        public void advanceMonth() {
            currMonth = getMonthIterator().next();
            dayIterator = currMonth.getDays().iterator();
        }

        public Month getCurrMonth() {
            return currMonth;
        }

        @Override
        public Day next() {
            // Skips over months that have no days. If none remain, the next() call below throws
            // NoSuchElementException.
            while (!getDayIterator().hasNext() && getMonthIterator().hasNext()) {
                advanceMonth();
            }
            return getDayIterator().next();
        }

        @Override
        public void remove() {
            throw new UnsupportedOperationException("Cannot remove stage content day");
        }

    }

    public BabyStageContent enhance(String locale) {

        System.out.println("enhanceStageContent locale: " + locale);
        // daysToGo starts at the total day count minus one so that the last day gets 0. Example:
        // with months of 30 and 31 days, the first day gets daysIn 0 and daysToGo 60, and the last
        // day gets daysIn 60 and daysToGo 0.
        int daysIn = 0;
        int monthsIn = 0;
        int daysToGo = 0;

        for (Month month : getCalendarContainerList()) {
            daysToGo += month.getDays().size();
        }
        daysToGo--;

        boolean hasChecklistArtifact;
        for (Month month : getCalendarContainerList()) {
            // Reset for each month so the flag reflects only that month's artifacts.
            hasChecklistArtifact = false;
            month.setAgeInMonths(monthsIn);
            for (Day day : month.getDays()) {
                day.setDaysIn(daysIn);
                day.setDaysToGo(daysToGo);
                day.setMonthsIn(monthsIn);
                for (Artifact artifact : day.getArtifacts()) {
                    artifact.setDayOfWeek(day.getDayOfWeek());
                    artifact.setDaysIn(daysIn);
                    artifact.monthsIn = monthsIn;
                    if (artifact.isChecklistArtifact()) {
                        hasChecklistArtifact = true;
                    }
                }
                daysIn++;
                daysToGo--;
            }
            if (!hasChecklistArtifact) {
                System.out.println("Week " + monthsIn + " has NO checklist artifact");
            }
            month.setHasChecklistArtifact(hasChecklistArtifact);
            monthsIn++;
        }

        return this;

    }



}
