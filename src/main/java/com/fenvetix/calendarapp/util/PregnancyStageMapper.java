package com.fenvetix.calendarapp.util;

import org.joda.time.DateTime;

/**
 * Abstraction that tells the current position of a pregnancy in relation to a
 * given due date. It holds no stage content, so the StageMapper methods are left to a subclass.
 * 
 */
public abstract class PregnancyStageMapper implements StageMapper {

    private final DateTime mDueDt;
    private DateTime mTodayDt;
    private final int mFirstDaysIn;
    private final int mLengthOfPregInDays;
    private final int mFirstWeeksIn;

    /**
     * Replaces the reference day used by getDaysToGo; it should have no time component, like the
     * constructor argument.
     */
    public void setTodayDt(DateTime todayDt) {
        this.mTodayDt = todayDt;
    }

    /**
     * @param firstDaysIn
     *            int, the first day in days, within the 'by week' calendar,
     *            that this user has a stage content
     * @param lengthOfPregInDays
     *            int, the length of the pregnancy in days
     * @param dueDt
     */
    public PregnancyStageMapper(int firstDaysIn, int lengthOfPregInDays,
            DateTime dueDt) {
        // Passing null for today makes the full constructor use today's date without time.
        this(firstDaysIn, lengthOfPregInDays, dueDt, null);
    }

    /**
     * Full constructor
     * 
     * @param firstDaysIn
     *            int, the first day in days, within the 'by week' calendar,
     *            that this user has a stage content
     * @param lengthOfPregInDays
     *            int, the length of the pregnancy in days
     * @param dueDt
     * @param todayDt
     *            optional, if passed needs to be a date without time component
     *            (a day_beginning instant, with hours/mins/secs/millis set to
     *            zero); defaults to today
     */
    public PregnancyStageMapper(int firstDaysIn, int lengthOfPregInDays,
            DateTime dueDt, DateTime todayDt) {
        this.mDueDt = dueDt;
        this.mTodayDt = null != todayDt ? todayDt : CalendarHelper
                .getTodayNoTime();
        this.mFirstDaysIn = firstDaysIn;
        // Integer division, so days 14 to 20 all give week 2.
        this.mFirstWeeksIn = mFirstDaysIn / 7; // truncate
        this.mLengthOfPregInDays = lengthOfPregInDays;
    }

    public DateTime getDueDate() {
        return mDueDt;
    }

    public DateTime getTodayDate() {
        return mTodayDt;
    }

    /**
     * Return the number of days from today until the due date.
     * 
     * @return
     */
    public long getDaysToGo() {
        // Negative once today is past the due date.
        return CalendarHelper.daysBetweenNoTime(getTodayDate(), getDueDate());
    }

    public int getLengthOfPregInDays() {
        return mLengthOfPregInDays;
    }

    public int getFirstDaysIn() {
        return mFirstDaysIn;
    }

    public int getFirstWeeksIn() {
        return mFirstWeeksIn;
    }

    /**
     * Days remaining before the due date on the first calendar day, for example 280 - 14 = 266.
     */
    public int getFirstDaysToGo() {
        return getLengthOfPregInDays() - mFirstDaysIn;
    }
}
