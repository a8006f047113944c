/*
 * Hosts the feeding tool landing screen: it sets the title from a string resource after the base
 * activity is created, and supplies a FeedingLandingFragment as the activity's content fragment.
 */
package com.fenvetix.mybabytoday.app.tools.feeding;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.fenvetix.app.TrackPageView;
import com.fenvetix.calendarapp.app.BaseFragmentActivity;
import com.fenvetix.mybabytoday.R;

@TrackPageView("Feeding Tool Landing Page")
public class FeedingLandingActivity extends BaseFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleWithFont(getString(R.string.feeding_landing_title));
	}
	@Override
	public Fragment getFragment() {
		return Fragment.instantiate(this, FeedingLandingFragment.class.getName());
	}

}
