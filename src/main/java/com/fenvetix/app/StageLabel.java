/*
 * Turns a baby's date and a current date into a short stage label, either counting down pregnancy
 * weeks or giving the baby's age in weeks and months. Labels are memoized per date pair in a map
 * held by the one shared instance, so repeat lookups skip the Joda-Time arithmetic. Null dates
 * give an empty string and are not cached, and a baby a year or older also gets an empty label.
 */
package com.fenvetix.app;

import com.fenvetix.app.utils.DateUtils;

import java.util.HashMap;
import java.util.Map;

import org.joda.time.DateTime;
import org.joda.time.Days;
import org.joda.time.Months;
import org.joda.time.Weeks;

public class StageLabel {
    /**
     * Cache key: two pairs match only when both dates are equal under DateTime.equals, which also
     * compares chronology.
     */
    private class DatePair {
        private DateTime mToday;
        private DateTime mBabyDate;

        public DatePair( DateTime today, DateTime babyDate ) {
            mToday = today;
            mBabyDate = babyDate;
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof DatePair && mToday.equals( ((DatePair)o).mToday ) && mBabyDate.equals( ((DatePair)o).mBabyDate );
        }

        @Override
        public int hashCode() {
            // Equal pairs share today's millis-of-day, so the equals/hashCode contract holds;
            // pairs that differ only in babyDate share a bucket and are told apart by equals.
            return mToday.getMillisOfDay();
        }
    }


    private static final StageLabel INSTANCE = new StageLabel();
    private Map<DatePair,String> cache = new HashMap<DatePair,String>();
    /**
     * Week count taken as a full pregnancy; one week beyond it is labelled conception.
     */
    private static final int WEEKS_IN_PREG = 39;

    private StageLabel() {
    }

    public static StageLabel getInstance() {
        return INSTANCE;
    }

    public String get( DateTime babyDate ) {
        // Asks DateUtils for the current time at millis-of-day 0 and uses it as today.
        return get( DateUtils.safeWithMillisOfDay( DateTime.now(), 0 ), babyDate );
    }

    public String get( DateTime today, DateTime babyDate  ) {
        String label = "";

        DatePair key = new DatePair(today, babyDate);
        // The key is built before this check but is only looked up once both dates are present,
        // because equals dereferences them.
        if( today != null && babyDate != null ) {
            if( cache.containsKey(key) ) {
                label = cache.get(key);
            }
            else {
                // A due date equal to today counts as baby, which gives Newborn.
                if( babyDate.compareTo( today ) <= 0 ) {
                    // we are in "Baby" world
                    label = getBabyLabel( today, babyDate );
                }
                else {
                    // we are in "Pregnancy" world
                    label = getPregLabel( today, babyDate );
                }
                cache.put( key, label );
            }
        }

        return label;
    }

    private String getPregLabel( DateTime today, DateTime babyDate ) {
        String label = "";
        String pregFmt = "preg | %d weeks";

        // Whole weeks are truncated: a due date 10 weeks and 3 days away gives 10 and "preg | 29
        // weeks", and one under a week away gives 39.
        Weeks w = Weeks.weeksBetween( today, babyDate );
        if( w.getWeeks() > WEEKS_IN_PREG ) {
            // Exactly 40 whole weeks away is conception; 41 or more means not yet pregnant.
            if( w.getWeeks() == WEEKS_IN_PREG + 1 ) {
                // right when she conceived
                label = "preg | Conception";
            }
            else {
                label = "preg | Getting Pregnant";
            }

        }
        else {
            label = String.format( pregFmt, WEEKS_IN_PREG - w.getWeeks() );
        }

        return label;
    }

    private String getBabyLabel( DateTime today, DateTime babyDate ) {
        String weekLabelFmt = "baby | %d weeks old";
        String monthLabelFmt = "baby | %d months old";
        String monthAndWeekLabelFmt = "baby | %d months old : Week %d";
        String label = "";

        // Whole months and whole weeks since birth, both truncated.
        Months m = Months.monthsBetween( babyDate, today );
        Weeks w = Weeks.weeksBetween( babyDate, today );
        if( m.isLessThan( Months.months( 2 ) ) ) {
            // under two months: label in weeks
            if( w.isGreaterThan( Weeks.weeks(7) ) ) {
                // cap the week count at 7
                label = String.format( weekLabelFmt, 7 );
            }
            else if( w.isLessThan( Weeks.weeks(1) ) ) {
                // less than a week old
                label = "baby | Newborn";
            }
            else {
                // One to seven whole weeks, e.g. a 23-day-old gets "baby | 3 weeks old".
                label = String.format( weekLabelFmt, w.getWeeks() );
            }
        }
        else if( m.getMonths() >= 12 ) {
            // a year or older: leave it blank
            label = "";
        }
        else {
            // The birth date moved forward by the whole months marks the start of the current
            // month of age, and the days since then pick the week within that month.
            DateTime monthStart = babyDate.plus( m );
            Days days = Days.daysBetween( monthStart, today );
            // Days 0 to 6 give only the month count.
            if( days.getDays() < 7 ) {
                // less than a week into the month: just X months old
                label = String.format( monthLabelFmt, m.getMonths() );
            }
            else if( days.getDays() >= ( (7*4) ) ) {
                // four or more weeks into the month: cap at week 4
                label = String.format( monthAndWeekLabelFmt, m.getMonths(), 4 );
            }
            else {
                // A baby 3 months and 10 days old has 10 days here and 1 whole week, giving "baby
                // | 3 months old : Week 1"; days 7 to 27 map to weeks 1 to 3.
                Weeks weeksDelta = Weeks.weeksBetween( monthStart, today );
                label = String.format( monthAndWeekLabelFmt, m.getMonths(), weeksDelta.getWeeks() );
            }

        }

        return label;
    }
}
