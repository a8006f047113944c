/*
 * Runs the launch screen: it starts the splash ad service, asks for sponsor ad data and shows the
 * sponsor area only for the US locale. It hides that area if the ad fails. Each resume starts a
 * background sync of the member and baby photo when a child uid is stored, and tracks launches
 * that came from a notification. determineNextIntent picks the next screen from the stored member
 * and child. mTrackInOnResume keeps one incoming intent from being tracked twice, once in
 * onNewIntent and again in the onResume that follows.
 */
package com.fenvetix.mybabytoday.app;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvetix.app.TrackPageView;
import com.fenvetix.app.model.Member;
import com.fenvetix.app.notification.NotificationUtil;
import com.fenvetix.app.service.util.AsyncServiceExecutor;
import com.fenvetix.app.widget.SplashAdService;
import com.fenvetix.app.widget.SplashNativeAd;
import com.fenvetix.calendarapp.app.BaseSplashActivity;
import com.fenvetix.calendarapp.app.CalendarApp;
import com.fenvetix.mybabytoday.R;
import com.fenvetix.mybabytoday.app.service.SyncMemberAndBabyPhoto;

@TrackPageView("Splash")
public class BabySplashActivity extends BaseSplashActivity {
	
	/**
	 * Cleared by onNewIntent after it tracks the new intent, so the next onResume skips tracking
	 * once and then sets it back to true.
	 */
	private boolean mTrackInOnResume = true;
	private SplashNativeAd mSplashNativeAd;

	@Override
	public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
		startSplashAdService();
		// The sponsor area sits inside splash_layout_view, and both ad callbacks write into it.
		final View sponsorshipView = findViewById(R.id.splash_layout_view).findViewById(R.id.sponsorship_layout);
		mSplashNativeAd = new SplashNativeAd(getApplicationContext());
		mSplashNativeAd.getAdDataWithImage(new SplashNativeAd.SplashNativeAdListener() {
			@Override
			public void adFailed(SplashNativeAd.Error error) {
				sponsorshipView.setVisibility(View.GONE);
				// Only IMAGE_READ_FAILED starts SplashAdService with the purge extra; other errors
				// only hide the sponsor area.
				if (error.equals(SplashNativeAd.Error.IMAGE_READ_FAILED)) {
					// Text data is clearly present, so it's an image issue. Try purging and getting a fresh ad. 
					Intent i = new Intent(BabySplashActivity.this, SplashAdService.class);
					i.putExtra(SplashAdService.INTENT_EXTRA_PURGE, true);
					BabySplashActivity.this.startService(i);
				}
			}

			@Override
			public void adSucceeded(SplashNativeAd.BitmapAndAttrib data) {
				// Load data from the BitmapAndAttrib into the logo and tagline
				ImageView iv = (ImageView) sponsorshipView.findViewById(R.id.sponsorship_logo);
				// Each view is null-checked, so a layout without the logo or the tagline simply
				// skips that part.
				if (iv != null) {
					iv.setImageDrawable(new BitmapDrawable(getResources(), data.getBitmap()));
				}
				
				TextView tv = (TextView) sponsorshipView.findViewById(R.id.sponsored_by_text);
				if (tv != null) {
					tv.setText(data.getAttrib());
				}
			}

		});
		BabyLocaleUtils localeUtils = ((BabyApp) getApplication()).getLocaleUtils();
		// Visibility is set right after the request, so a later adFailed callback can still hide
		// the sponsor area.
		if (localeUtils.isUS()) {
			sponsorshipView.setVisibility(View.VISIBLE);
		} else {
			sponsorshipView.setVisibility(View.GONE);
		}
	}

	@Override
    public void onResume() {
		super.onResume();
		
		// Sync the member and baby data if a member is logged in.
        syncMember();
		// Tracks the launch intent only when onNewIntent has not already tracked the current one.
		if(mTrackInOnResume) {
			NotificationUtil.trackIfNotification((CalendarApp) getApplication(), getIntent());
		}
		mTrackInOnResume = true;
	}

	private void startSplashAdService() {
		Intent intent = new Intent(this, SplashAdService.class );
		startService(intent);
	}
	
	protected void syncMember(){

		final BabyApp app = (BabyApp) getApplication();
		
		final Member member = app.getMember();
		
		if(member != null){
			// Syncing needs both a logged-in member and a stored child uid; without either,
			// nothing runs.
			final Long childUid = app.getChildUid();
			
			if(childUid != null){
				SyncMemberAndBabyPhoto sm = app.getInjector().getInstance(SyncMemberAndBabyPhoto.class);
				sm.setChild(app.getChild());
				sm.setContext(this);
				SyncMemberAndBabyPhoto.PreSyncMemberTaskDelegate delegate = new SyncMemberAndBabyPhoto.PreSyncMemberTaskDelegate(app, getApplicationContext());
				// Errors are not shown as dialogs, so a failed sync leaves the splash screen
				// quiet.
				delegate.showDialogOnError(false);
				
				// Runs the sync asynchronously so the splash screen is not blocked.
				AsyncServiceExecutor aEx = new AsyncServiceExecutor(sm, delegate);
				aEx.executeAsync();
			}
		}
	}
	
	@Override
	protected void determineNextIntent() {
		
		BabyDatastore dataStore = BabyDatastore.getInstance(this);
		Member member = dataStore.getMember();
		BabyLocaleUtils localeUtils = ((BabyApp) getApplication()).getLocaleUtils();

		// Under the shared lock, only the first call that finds nextIntent null sets it, and later
		// calls keep that choice.
		synchronized (lock) {

			if (nextIntent == null) {
				// No member goes to locale selection when the locale can be switched, otherwise to
				// signup and login.
				if (member == null) {
					// Pick sign-up/log-in screen or locale selection based on the user's locale/app switching ability
					if (localeUtils.isLocaleUserSwitchable()) {
						nextIntent = new Intent(this, LocaleSelectionActivity.class);
					} else {
						nextIntent = new Intent(this, BabySignupLoginActivity.class);
					}
				} else if (dataStore.getChild() != null
						&& 0 != dataStore.getChild().getUid()) {
					nextIntent = new Intent(this, BabyMainTabActivity.class);
				} else {
					nextIntent = new Intent(this, EditMyBabyActivity.class);
					nextIntent.putExtra("extra_from_signup_login",
							true);
				}

				// Any stored launch extras are passed on to whichever screen was chosen.
				if (intentExtras != null) {
					nextIntent.putExtras(intentExtras);
				}

			}

		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// This intent is tracked here, so the onResume that follows skips tracking it again.
		mTrackInOnResume = false;
		NotificationUtil.trackIfNotification((CalendarApp) getApplication(), intent);
	}

}
