/*
 * Hosts the lullaby fragment under a titled screen and records a notification entry when the
 * screen was opened from a notification, without counting one arrival twice.
 */
package com.fenvetix.mybabytoday.app.tools.sleep.lullaby;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.fenvetix.app.TrackPageView;
import com.fenvetix.app.notification.NotificationUtil;
import com.fenvetix.calendarapp.app.BaseFragmentActivity;
import com.fenvetix.mybabytoday.R;

@TrackPageView(value = "Sleep Tool Lullabies")
public class LullabyActivity extends BaseFragmentActivity {

	private boolean mTrackInOnResume = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleWithFont(getString(R.string.lullaby_title));
	}


	@Override
	public Fragment getFragment() {
		return new LullabyFragment();
	}

	/**
	 * onNewIntent does not call setIntent here, so getIntent() still returns the launch intent;
	 * onNewIntent clears the flag so the resume right after it skips a second record, and the flag
	 * is restored for later resumes.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (mTrackInOnResume && getIntent().getBooleanExtra("EXTRA_FROM_NOTIFICATION", false)) {
			NotificationUtil.trackNotificationEntry("Lullaby");
		}
		mTrackInOnResume = true;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (intent.getBooleanExtra("EXTRA_FROM_NOTIFICATION", false)) {
			mTrackInOnResume = false;
			NotificationUtil.trackNotificationEntry("Lullaby");
		}
	}
	

}
