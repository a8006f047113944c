package com.fenvetix.calendarapp.util;

import android.util.Log;

import com.fenvetix.calendarapp.common.Artifact;
import com.fenvetix.calendarapp.common.Day;
import com.fenvetix.calendarapp.common.PregnancyStageContent;
import com.fenvetix.calendarapp.common.Week;
import com.fenvetix.calendarapp.common.WeekAndDay;

import java.util.Iterator;

import org.joda.time.DateTime;
import org.joda.time.Days;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/**
 * Helper class for an instance of PregnancyStageContent, containing utility
 * methods to modify the PregnancyStageContent, and also extract useful
 * information from it.
 * 
 * See BabyStageContentHelper for header javadocs.
 * 
 */
public class PregnancyStageContentHelper {

    /**
     * The calendar's default first week; every derived default below follows from this value.
     */
    public static final int DEFAULT_FIRST_WEEK_IN_PREG = 2;
    /**
     * Day count at the start of the default first week, 2 * 7 = 14.
     */
    public static final int DEFAULT_PREG_FIRST_DAY_IN = DEFAULT_FIRST_WEEK_IN_PREG * 7;
    /**
     * Days left before a 40-week (280-day) term at the default first day, 280 - 14 = 266.
     */
    public static final int DEFAULT_PREG_FIRST_DAYS_TO_GO = (40 * 7)
            - DEFAULT_PREG_FIRST_DAY_IN;

    private final DateTime mDueDate;
    private final PregnancyStageContent mStageContent;
    private final PregnancyStageMapper mStageMapper;

    public PregnancyStageContentHelper(PregnancyStageContent stageContent,
            PregnancyStageMapper stageMapper) {
        mStageMapper = stageMapper;
        mDueDate = stageMapper.getDueDate();
        mStageContent = stageContent;
    }

    public DateTime getDueDate() {
        return mDueDate;
    }

    /**
     * Traverse the entire PregnancyStageContent object, and set for every day
     * of the calendar the bookeeping dates, counted forward from the first day
     * that has an artifact before the due date.
     * 
     * @param today
     * @param dateFmt
     *            pattern used for the date formatter of every day
     */
    public void resetStageContentDayDates(DateTime today, String dateFmt) {
        // Dates are laid down from the first artifact day, so the first day of the first week gets
        // dueDate minus getFirstDaysToGo().
        DateTime startDt = getDateOfFirstDayThatHasArtifact();
        DateTime currDt = startDt;
        DateTimeFormatter dtf = DateTimeFormat.forPattern(dateFmt);
        int daysIn = mStageMapper.getFirstDaysIn();
        int daysToGo = mStageMapper.getFirstDaysToGo();
        // Starts at firstDaysIn / 7 truncated, so a firstDaysIn of 17 labels the first week as
        // week 2.
        int weeksIn = mStageMapper.getFirstWeeksIn();
        for (Week w : mStageContent.getCalendarContainerList()) {
            for (Day day : w.getDays()) {
                day.setDateFormatter(dtf);
                day.setDate(currDt);
                day.setDaysIn(daysIn);
                day.setDaysToGo(daysToGo);
                for (Artifact artifact : day.getArtifacts()) {
                    artifact.setDayOfWeek(day.getDayOfWeek());
                    artifact.setDaysIn(daysIn);
                    artifact.setWeeksIn(weeksIn);
                    artifact.setStageId(day.getStageId());
                }
                // Each day advances one step: daysIn up, daysToGo down and the date forward, so
                // the last day's daysToGo equals the first value minus the total day count less
                // one.
                daysIn++;
                daysToGo--;
                currDt = currDt.plus(Days.days(1));
            }
            // Assigned after the inner loop so all days of a week share the week's number before
            // it is incremented.
            w.setWeeksInPregnancy(weeksIn);
            weeksIn++;
        }
        Log.d("here", "here");
    }

    public DateTime getDateOfFirstDayThatHasArtifact() {
        // With firstDaysIn 14 and a length of 280, this is the due date minus 266 days.
        return mDueDate.minus(Days.days(mStageMapper.getFirstDaysToGo()));
    }

    public WeekAndDay getWeekAndDay(boolean isLenient) {
        long daysToGo = mStageMapper.getDaysToGo();
        return getWeekAndDay(daysToGo, isLenient);
    }

    /**
     * Assumes the weeks list and its last week are non-empty; an empty list throws instead of
     * returning null.
     */
    private Day getDayOfLastArtifact() {
        Week lastWeek = mStageContent.getWeeks().get(
                mStageContent.getWeeks().size() - 1);
        return lastWeek.getDays().get(lastWeek.getDays().size() - 1);
    }

    public DateTime getDateOfLastDayThatHasArtifact() {
        // since we know that the last day sorted is the last day of the last
        // week, we can be efficient and go there directly, rather than going
        // through the whole list to find the max
        return getDayOfLastArtifact().getDate();
    }

    public int getLastDaysToGo() {
        return getDayOfLastArtifact().getDaysToGo();
    }

    /**
     * Lenient mode clamps daysToGo into the calendar range: values above the first day's count map
     * to the first day, values below the last day's count map to the last day. Strict mode returns
     * null when no day matches.
     */
    WeekAndDay getWeekAndDay(long daysToGo, boolean isLenient) {
        if (isLenient) {
            if (mStageMapper.getFirstDaysToGo() < daysToGo) {
                daysToGo = mStageMapper.getFirstDaysToGo();
            } else if (getLastDaysToGo() > daysToGo) {
                daysToGo = getLastDaysToGo();
            }
        }
        for (Week week : mStageContent.getCalendarContainerList()) {
            for (Day day : week.getDays()) {
                // Matches on exact equality, so days must have had their counts set by
                // resetStageContentDayDates first.
                if (daysToGo == day.getDaysToGo()) {
                    return new WeekAndDay(week, day);
                }
            }
        }
        return null;
    }

}
