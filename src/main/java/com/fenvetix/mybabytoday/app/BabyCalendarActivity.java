/*
 * Hosts the baby calendar fragment under a mini profile header, together with a Today button and
 * an optional search button. Today clears the fragment back stack and scrolls the calendar back to
 * the current artifact. Reference date changes from the base activity are passed on to the
 * fragment, and the profile is refreshed on every resume.
 */
package com.fenvetix.mybabytoday.app;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.fenvetix.calendarapp.app.BaseActivity;
import com.fenvetix.calendarapp.app.TrackingHelper;
import com.fenvetix.calendarapp.app.activity.EasyFragmentActivity;
import com.fenvetix.mybabytoday.R;
import com.fenvetix.mybabytoday.app.widget.MiniProfile;

import org.joda.time.DateTime;

public class BabyCalendarActivity extends BaseActivity {

    BabyCalendarFragment mBabyCalendarFragment;
    MiniProfile mMiniProfile;
    TextView mTodayButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.baby_calendar_container);
        mMiniProfile = (MiniProfile) findViewById(R.id.cal_mini_profile);

        mTodayButton = (TextView) findViewById(R.id.BTNtoday);
        FragmentManager fm = getSupportFragmentManager();
        // On recreation the fragment manager has restored the fragment; it is added only once.
        mBabyCalendarFragment = (BabyCalendarFragment) fm.findFragmentById(R.id.baby_calendar_frag_container);
        if (mBabyCalendarFragment == null) {
            mBabyCalendarFragment = new BabyCalendarFragment();
            FragmentTransaction fragmentTransaction = fm.beginTransaction();
            fragmentTransaction.add(R.id.baby_calendar_frag_container, mBabyCalendarFragment);
            fragmentTransaction.commit();
        }

        mTodayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FragmentManager fm = getSupportFragmentManager();
                if(fm.getBackStackEntryCount() > 0) {
                    // Popping to the first entry's id with the inclusive flag removes every entry.
                    // With three entries on the stack, all three are popped.
                    fm.popBackStack(fm.getBackStackEntryAt(0).getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
                }
                mBabyCalendarFragment.setSelectionCurrentArtifact();
                TrackingHelper.getInstance().trackOmnitureEvent("Today Button", BabyCalendarActivity.this);
            }
        });

        // The search button may be absent from the layout, so a listener is only set when the
        // button is found.
        final View searchButton = findViewById(R.id.timeline_search);
        if(searchButton != null) {
            searchButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens the web search fragment inside the generic fragment host, with 0 and
                    // no argument bundle.
                    Intent i = EasyFragmentActivity.getLaunchIntent(
                            view.getContext(),
                            BabyWebSearchFragment.class.getName(),
                            0,
                            null
                    );
                    startActivity(i);
                }
            });
        }

    }

    protected int getFragmentContainerId() {
        // The same container that onCreate fills with the calendar fragment.
        return R.id.baby_calendar_frag_container;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshing on each resume picks up profile changes made on other screens.
        mMiniProfile.refresh();
    }

    @Override
    protected void onRefDateChanged(DateTime newRefDate) {
        mBabyCalendarFragment.refDateChanged(newRefDate);
    }
}
