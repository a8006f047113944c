package com.fenvetix.mybabytoday.app;

import android.content.Context;

import com.fenvetix.mybabytoday.R;

public class BabyResourceHelper {

    /**
     * Age is in months.
     *
     * @return the newborn header for month 0, otherwise the month header.
     */
    public static String getMonthHeaderText(Context context, int ageInMonths) {
        String header;
        // ageInMonths is passed twice: once to choose the plural form and once as the format
        // argument.
        if (ageInMonths == 0) {
            header = context.getResources().getString(R.string.milestone_newborn);
        }
        else {
            header = context.getResources().getQuantityString(
                    R.plurals.age_months,
                    ageInMonths,
                    ageInMonths);

        }

        return header;
    }

    /**
     * Age is in months, or in weeks during the first month.
     *
     * @return the newborn header for week 0, the week header during the first month,
     *         otherwise the month header.
     */
    public static String getMonthOrWeekHeaderText(Context context, int ageInMonths, int ageInDays) {
        String header;
        if (ageInMonths == 0) {
            // Integer division, so days 0 to 6 give week 0, which shows the newborn header, and
            // days 7 to 13 give week 1.
            int ageInWeeks = ageInDays / 7;
            if (ageInWeeks ==0) {
                header = context.getResources().getString(R.string.milestone_newborn);
            }
            else {
                header = context.getResources().getQuantityString(
                    R.plurals.age_weeks,
                    ageInWeeks,
                    ageInWeeks);

            }

        }
        else {
            header = context.getResources().getQuantityString(
                    R.plurals.age_months,
                    ageInMonths,
                    ageInMonths);

        }



        return header;
    }

}
