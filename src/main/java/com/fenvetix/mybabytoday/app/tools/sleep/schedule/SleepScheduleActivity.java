/*
 * Hosts six age-group sleep-schedule pages in a ViewPager with a tab strip, and opens on the tab
 * that matches the baby's current age. The age in months comes from BabyApp, is clamped to 0 to
 * 11, and is mapped to a pager position. The adapter maps those same positions to tab titles and
 * to the first month of each group. It passes both as arguments to a new SleepScheduleFragment for
 * each page.
 */
package com.fenvetix.mybabytoday.app.tools.sleep.schedule;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;

import com.astuetz.PagerSlidingTabStrip;
import com.fenvetix.calendarapp.app.BaseActivity;
import com.fenvetix.calendarapp.common.Month;
import com.fenvetix.calendarapp.common.MonthAndDay;
import com.fenvetix.mybabytoday.R;
import com.fenvetix.mybabytoday.app.BabyApp;

import java.util.ArrayList;
import java.util.List;

public class SleepScheduleActivity extends BaseActivity {

    private ViewPager pager;

    private PagerSlidingTabStrip tabs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.tab_view_pager_activity);

        setTitleWithFont(getString(R.string.sleep_schedules_button));

        pager = (ViewPager) findViewById(R.id.pager);
        tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);

        SleepSchedulePagerAdapter adapter = new SleepSchedulePagerAdapter(getSupportFragmentManager());

        pager.setAdapter(adapter);
        // The tab strip takes its titles and count from the pager's adapter, so the adapter must
        // be set first.
        tabs.setViewPager(pager);

        // Determine a page to open.
        int ageInMonths = 0;

        // If the app, the current date or its month is null, ageInMonths stays 0 and the newborn
        // tab opens.
        BabyApp app = (BabyApp) getApplication();
        if (app != null) {
            MonthAndDay today = app.loadCurrentMonthAndDay(true);
            if (today != null) {
                Month month = today.getMonth();
                if (month != null) {
                    ageInMonths = month.getAgeInMonths();
                }
            }
        }

        // From the 12th month on, the '9 to 11 months' tab is shown.
        if (ageInMonths > 11) {
            ageInMonths = 11;
        } else if (ageInMonths < 0) {
            // A negative age falls back to the newborn tab.
            ageInMonths = 0;
        }

        int pagerPosition = 0;

        // These positions must match the list order in SleepSchedulePagerAdapter. Example: age 7
        // maps to position 4, which is the 6-to-8-months tab. Ages 3, 4 and 5 all map to position
        // 3.
        switch (ageInMonths) {
            case 0:
                pagerPosition = 0;
                break;
            case 1:
                pagerPosition = 1;
                break;
            case 2:
                pagerPosition = 2;
                break;
            case 3:
            case 4:
            case 5:
                pagerPosition = 3;
                break;
            case 6:
            case 7:
            case 8:
                pagerPosition = 4;
                break;
            case 9:
            case 10:
            case 11:
                pagerPosition = 5;
                break;
        }

        // Called after setAdapter, so the position refers to this adapter's six pages.
        pager.setCurrentItem(pagerPosition);
    }

    /**
     * Three parallel, index-aligned views of each page: the pager position, ageCategories and
     * tabTitles.
     */
    public class SleepSchedulePagerAdapter extends FragmentStatePagerAdapter {

        private List<String> tabTitles;

        /**
         * The first month of each group, passed as AGE_IN_MONTHS. The values 0, 1, 2, 3, 6 and 9
         * each hit their own case in SleepScheduleFragment.refreshForAgeGroup.
         */
        private List<Integer> ageCategories = new ArrayList<>();

        public SleepSchedulePagerAdapter(FragmentManager fm) {
            super(fm);

            // Adding at indices 0 to 5 in ascending order is the same as appending, so list index
            // equals pager position.
            ageCategories.add(0, 0);
            ageCategories.add(1, 1);
            ageCategories.add(2, 2);
            ageCategories.add(3, 3);
            ageCategories.add(4, 6);
            ageCategories.add(5, 9);

            tabTitles = new ArrayList<String>();

            tabTitles.add(0, getString(R.string.sleep_schedule_age_group_newborn));
            tabTitles.add(1, getString(R.string.sleep_schedule_age_group_1_month));
            tabTitles.add(2, getString(R.string.sleep_schedule_age_group_2_months));
            tabTitles.add(3, getString(R.string.sleep_schedule_age_group_3_to_5_months));
            tabTitles.add(4, getString(R.string.sleep_schedule_age_group_6_to_8_months));
            tabTitles.add(5, getString(R.string.sleep_schedule_age_group_9_to_11_months));
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles.get(position);
        }

        @Override
        public int getCount() {
            // The title list sets the page count, which is six here.
            return tabTitles.size();
        }

        @Override
        public Fragment getItem(int position) {
            // The pager calls getItem when it needs a page. Each call builds a new fragment whose
            // arguments carry that position's start month and title.
            Bundle args = new Bundle();
            args.putInt(SleepScheduleFragment.AGE_IN_MONTHS, ageCategories.get(position));
            args.putString(SleepScheduleFragment.ARTIFACT_NAME, tabTitles.get(position));
            args.putBoolean("ARG_IN_PAGER", true);

            SleepScheduleFragment frag = (SleepScheduleFragment) Fragment.instantiate(
                    SleepScheduleActivity.this, SleepScheduleFragment.class.getName());
            frag.setArguments(args);
            return frag;
        }
    }
}
