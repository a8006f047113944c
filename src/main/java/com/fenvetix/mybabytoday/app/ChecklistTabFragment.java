/*
 * Shows the checklist as two swipeable tabs, with open items first and done items second. After
 * the layout is inflated, the pager gets an adapter built on the child fragment manager, and the
 * tab strip is bound to that pager so its labels come from the adapter's page titles. Each page is
 * a BabyChecklistFragment created with a flag marking it as hosted in the pager, plus a boolean
 * that is true only for the first tab.
 */
package com.fenvetix.mybabytoday.app;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.astuetz.PagerSlidingTabStrip;
import com.fenvetix.calendarapp.app.BaseFragment;
import com.fenvetix.mybabytoday.R;

public class ChecklistTabFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.checklist_tab_view_pager, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ViewPager viewPager = (ViewPager) view.findViewById(R.id.pager);
        PagerSlidingTabStrip tabs = (PagerSlidingTabStrip) view.findViewById(R.id.tabs);
        // The child fragment manager is used because the pages live inside this fragment, so their
        // lifecycle follows this fragment rather than the activity.
        viewPager.setAdapter(new ChecklistPagerAdapter(getChildFragmentManager()));
        // The strip is bound after the adapter is set, since it reads the page titles from the
        // pager's adapter.
        tabs.setViewPager(viewPager);
    }

    private class ChecklistPagerAdapter extends FragmentPagerAdapter  {

        public ChecklistPagerAdapter(FragmentManager supportFragmentManager) {
            super(supportFragmentManager);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Any position other than 0 gets the done title; because getCount returns 2, that case
            // is only position 1.
            switch (position) {
                case 0:
                    return getString(R.string.checklist_tab_open_text);
                default:
                    return getString(R.string.checklist_tab_done_text);
            }
        }

        @Override
        public Fragment getItem(int position) {
            Bundle args = new Bundle();
            // A fresh Bundle is built on each call, so the two pages never share one args object.
            args.putBoolean("ARG_IN_PAGER", true);
            switch (position) {
                case 0:
                    return BabyChecklistFragment.newInstance(getActivity(), args, true);
                default:
                    return BabyChecklistFragment.newInstance(getActivity(), args, false);
            }
        }

        @Override
        public int getCount() {
            return 2;
        }
    }
}
