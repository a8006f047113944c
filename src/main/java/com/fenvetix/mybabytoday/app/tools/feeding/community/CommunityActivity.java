/*
 * Sets up the feeding tool's community landing screen: onCreate titles it from the
 * community_header string through setTitleWithFont, and getFragment returns a new
 * CommunityFragment.
 */
package com.fenvetix.mybabytoday.app.tools.feeding.community;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.fenvetix.app.TrackPageView;
import com.fenvetix.calendarapp.app.BaseFragmentActivity;
import com.fenvetix.mybabytoday.R;

@TrackPageView("Feeding Tool Community Landing Page")
public class CommunityActivity extends BaseFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleWithFont(getString(R.string.community_header));
	}

	@Override
	public Fragment getFragment() {
		// The fragment is built by class name with no argument bundle.
		return Fragment.instantiate(this, CommunityFragment.class.getName());
	}

}
