package com.fenvetix.mybabytoday.app.tools.base;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;

import com.astuetz.PagerSlidingTabStrip;
import com.fenvetix.calendarapp.app.BaseActivity;
import com.fenvetix.mybabytoday.R;

/**
 * A pager of tabs under a sliding tab strip; subclasses supply the pages and the launch intent
 * names the tab to open on.
 */
public abstract class SlidingTabActivity extends BaseActivity {

    private static final String EXTRA_STARTING_POSITION = "EXTRA_STARTING_POSITION";

    private ViewPager pager;
    private PagerSlidingTabStrip tabs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tab_view_pager_activity);

        pager = (ViewPager) findViewById(R.id.pager);
        tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);

        pager.setAdapter(getAdapter(getSupportFragmentManager()));
        tabs.setViewPager(pager);

        // Without the extra the first tab opens.
        pager.setCurrentItem(getIntent().getIntExtra(EXTRA_STARTING_POSITION, 0));
    }

    protected abstract PagerAdapter getAdapter(FragmentManager supportFragmentManager);

    /**
     * Puts the tab to open on into a launch intent of a subclass.
     */
    public static void addExtras(Intent intent, int startingPosition) {
        intent.putExtra(EXTRA_STARTING_POSITION, startingPosition);
    }
}
