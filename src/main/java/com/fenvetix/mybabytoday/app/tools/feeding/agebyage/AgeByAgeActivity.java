/*
 * Shows the age-by-age feeding guide as five swipeable tabs and opens on the tab that matches the
 * baby's current age. onCreate wires the pager adapter to the tab strip, reads the age in months
 * from the app's current month-and-day, clamps it to 0..11 and maps it to a page index. The inner
 * adapter owns the tab titles and builds an AgeByAgeFragment for each page. It passes the position
 * and title as arguments, which the fragment uses for its content and its tracking.
 */
package com.fenvetix.mybabytoday.app.tools.feeding.agebyage;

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

public class AgeByAgeActivity extends BaseActivity {

    private ViewPager pager;
    private PagerSlidingTabStrip tabs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tab_view_pager_activity);
        setTitleWithFont(getString(R.string.age_by_age_button_title));

        pager = (ViewPager) findViewById(R.id.pager);
        tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);

        pager.setAdapter(new AgeByAgePagerAdapter(getSupportFragmentManager()));
        tabs.setViewPager(pager);

        // Stays 0, and so opens the first tab, if the application, the current day or its month is
        // missing.
        int currentAgeInMonths = 0;
        BabyApp app = (BabyApp) getApplication();
        if (app != null) {
            final MonthAndDay currentDay =
                    app.loadCurrentMonthAndDay(true);
            if (currentDay != null) {
                Month month = currentDay.getMonth();
                if (month != null) {
                    currentAgeInMonths = month.getAgeInMonths();
                }
            }
        }

        // Clamped so any age maps to one of the five pages; for example, 15 months becomes 11 and
        // opens the last tab.
        if (currentAgeInMonths > 11) {
            currentAgeInMonths = 11;
        } else if (currentAgeInMonths < 0) {
            currentAgeInMonths = 0;
        }

        int currentPageMapping;

        // Two-month bands map to pages: 4-5 to 1, 6-7 to 2, 8-9 to 3 and 10-11 to 4, while 0 to 3
        // fall to page 0. For example, 7 months opens page 2.
        switch (currentAgeInMonths) {
            case 4:
            case 5:
                currentPageMapping = 1;
                break;

            case 6:
            case 7:
                currentPageMapping = 2;
                break;

            case 8:
            case 9:
                currentPageMapping = 3;
                break;

            case 10:
            case 11:
            case 12:
                currentPageMapping = 4;
                break;

            default:
                currentPageMapping = 0;
                break;
        }

        pager.setCurrentItem(currentPageMapping);
    }

    /**
     * The page count comes from the title list, so the titles and the fragment's switch on
     * position must stay in step.
     */
    public class AgeByAgePagerAdapter extends FragmentStatePagerAdapter {
        private List<String> tabTitles = new ArrayList<String>();

        public AgeByAgePagerAdapter(FragmentManager fm) {
            super(fm);

            tabTitles.add(0, getString(R.string.age_by_age_header_birth_3_months));
            tabTitles.add(1, getString(R.string.age_by_age_header_4_6_months));
            tabTitles.add(2, getString(R.string
                    .age_by_age_header_6_8_months));
            tabTitles.add(3, getString(R.string
                    .age_by_age_header_8_10_months));
            tabTitles.add(4, getString(R.string
                    .age_by_age_header_10_12_months));
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles.get(position);
        }

        @Override
        public int getCount() {
            return tabTitles.size();
        }

        @Override
        public Fragment getItem(int i) {
            Bundle args = new Bundle();
            // The position selects the fragment's content, and the title becomes its tracking
            // name.
            args.putInt(AgeByAgeFragment.PAGER_POSITION, i);
            args.putString(AgeByAgeFragment.ARTIFACT_NAME, getPageTitle(i).toString());
            args.putBoolean("ARG_IN_PAGER", true);

            AgeByAgeFragment frag = (AgeByAgeFragment) Fragment.instantiate(AgeByAgeActivity.this,
                    AgeByAgeFragment.class.getName());
            frag.setArguments(args);

            return frag;
        }
    }
}
