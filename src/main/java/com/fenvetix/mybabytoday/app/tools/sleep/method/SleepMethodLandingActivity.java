/*
 * Shows the sleep methods as swipeable tabs. The base tabbed activity gets its pager adapter from
 * getAdapter, and that adapter builds one SleepMethodTabFragment per entry of TAB_TITLES.
 * TAB_TITLES alone decides the tab count, the titles and the position each page receives.
 */
package com.fenvetix.mybabytoday.app.tools.sleep.method;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;

import com.fenvetix.mybabytoday.R;
import com.fenvetix.mybabytoday.app.tools.base.SlidingTabActivity;

/**
 * The five sleep methods, one tab each, opened on the first.
 */
public class SleepMethodLandingActivity extends SlidingTabActivity {

    /**
     * Tab order is the PAGER_POSITION each SleepMethodTabFragment switches on (0 happiest baby to
     * 4 co-sleeping).
     */
    private static final int[] TAB_TITLES = {
            R.string.sleep_method_tab_title_happiest_baby,
            R.string.sleep_method_tab_title_no_tear,
            R.string.sleep_method_tab_title_cry_it_out,
            R.string.sleep_method_tab_title_night_weaning,
            R.string.sleep_method_tab_title_co_sleeping
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleWithFont(getString(R.string.sleep_methods_title));
    }

    @Override
    protected PagerAdapter getAdapter(FragmentManager supportFragmentManager) {
        // A state pager adapter saves the state of off-screen pages and lets their fragments go,
        // rather than keeping every page alive.
        return new SleepMethodPagerAdapter(supportFragmentManager);
    }

    public class SleepMethodPagerAdapter extends FragmentStatePagerAdapter {

        public SleepMethodPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The pager only asks for positions from 0 to getCount() - 1, so the array index stays
            // in range; position 2, for example, gives the cry-it-out title.
            return getString(TAB_TITLES[position]);
        }

        @Override
        public int getCount() {
            return TAB_TITLES.length;
        }

        @Override
        public Fragment getItem(int position) {
            Bundle args = new Bundle();
            // The fragment chooses its content from this index, so reordering TAB_TITLES changes
            // which method each tab shows.
            args.putInt(SleepMethodTabFragment.PAGER_POSITION, position);
            // The tab title is the artifact name the page's trackView reports.
            args.putString(SleepMethodTabFragment.ARTIFACT_NAME, getPageTitle(position).toString());
            args.putBoolean("ARG_IN_PAGER", true);

            // The arguments are set before the fragment is returned, so they go with it when it is
            // recreated.
            SleepMethodTabFragment frag = (SleepMethodTabFragment) Fragment.instantiate(
                    SleepMethodLandingActivity.this, SleepMethodTabFragment.class.getName());
            frag.setArguments(args);
            return frag;
        }
    }
}
