/*
 * Fills in a sleep-schedule panel for a given age in months. Once inflation finishes, the child
 * text views are looked up. refreshForAgeGroup then picks a group of string resources by age,
 * writes the daytime, night and total text, and hides the morning and evening rows. It must be
 * called only after inflation, because the view fields stay null until then.
 */
package com.fenvetix.mybabytoday.app.tools.sleep.schedule;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvetix.mybabytoday.R;

public class SleepScheduleView extends LinearLayout {


    /**
     * These fields are set in onFinishInflate and stay null until the layout's children have been
     * inflated.
     */
    private TextView morning;
    private TextView daytime;
    private TextView evening;
    private TextView night;
    private TextView total;

    /**
     * The two shorter constructors chain to the three-argument one with null attributes or a zero
     * default style, so the only setup after the superclass happens in onFinishInflate.
     */
    public SleepScheduleView(Context context) {
        this(context, null, 0);
    }

    public SleepScheduleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SleepScheduleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        morning = (TextView) findViewById(R.id.morning);
        // The daytime field is bound to the view with id afternoon, so a layout must supply that
        // id for the daytime text to appear.
        daytime = (TextView) findViewById(R.id.afternoon);
        evening = (TextView) findViewById(R.id.evening);
        night = (TextView) findViewById(R.id.night);
        total = (TextView) findViewById(R.id.total);
    }

    /**
     * Ages are grouped as 0, 1, 2, 3–5, 6–8 and 9–11 months. For example, 7 falls through cases 6
     * and 7 into the 6-to-8-month strings. Any value outside 0–11, including negatives, matches no
     * case and leaves every view exactly as it was.
     */
    public void refreshForAgeGroup(int ageInMonths) {
        switch (ageInMonths){
            case 0:
                // Every case hides the morning and evening rows, and nothing in this method makes
                // them visible, so they stay gone after any matching call.
                morning.setVisibility(GONE);
                evening.setVisibility(GONE);
                daytime.setText(getResources().getString(R.string.sleep_schedule_daytime_newborn));
                night.setText(getResources().getString(R.string.sleep_schedule_nighttime_newborn));
                total.setText(getResources().getString(R.string.sleep_schedule_total_newborn));
            break;
            case 1:
                morning.setVisibility(GONE);
                evening.setVisibility(GONE);
                daytime.setText(getResources().getString(R.string.sleep_schedule_daytime_1_month));
                night.setText(getResources().getString(R.string.sleep_schedule_nighttime_1_month));
                total.setText(getResources().getString(R.string.sleep_schedule_total_1_month));

                break;
            case 2:
                morning.setVisibility(GONE);
                evening.setVisibility(GONE);
                daytime.setText(getResources().getString(R.string.sleep_schedule_daytime_2_months));
                night.setText(getResources().getString(R.string.sleep_schedule_nighttime_2_months));
                total.setText(getResources().getString(R.string.sleep_schedule_total_2_month));
                break;
            // Cases 3 and 4 have no body of their own, so they fall through and share the
            // 3-to-5-month strings with case 5.
            case 3:
            case 4:
            case 5:
                morning.setVisibility(GONE);
                evening.setVisibility(GONE);
                daytime.setText(getResources().getString(R.string.sleep_schedule_daytime_3_to_5_months));
                night.setText(getResources().getString(R.string.sleep_schedule_nighttime_3_to_5_months));
                total.setText(getResources().getString(R.string.sleep_schedule_total_3_to_5_months));
                break;
            case 6:
            case 7:
            case 8:
                morning.setVisibility(GONE);
                evening.setVisibility(GONE);
                daytime.setText(getResources().getString(R.string.sleep_schedule_daytime_6_to_8_months));
                night.setText(getResources().getString(R.string.sleep_schedule_nighttime_6_to_8_months));
                total.setText(getResources().getString(R.string.sleep_schedule_total_6_to_8_months));
                break;
            case 9:
            case 10:
            case 11:
                morning.setVisibility(GONE);
                evening.setVisibility(GONE);
                daytime.setText(getResources().getString(R.string.sleep_schedule_daytime_9_to_11_months));
                night.setText(getResources().getString(R.string.sleep_schedule_nighttime_9_to_11_months));
                total.setText(getResources().getString(R.string.sleep_schedule_total_9_to_11_months));
                break;
        }
    }
}
