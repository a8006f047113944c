/*
 * Gates entry to the app through signup and login: it first shows IsMemberFragment, then swaps the
 * login or signup fragment into app_gating_body as the menu callbacks ask. On a successful signup
 * or login it stores the member on the application and moves on to EditMyBabyActivity. The
 * inherited mShouldFinish flag is set on every resume, so onPause finishes the activity. The
 * forgot-password, privacy and terms actions clear that flag, so the activity survives while those
 * screens are open.
 */
package com.fenvetix.mybabytoday.app;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;

import com.fenvetix.app.TrackPageView;
import com.fenvetix.app.model.Child;
import com.fenvetix.app.model.Member;
import com.fenvetix.calendarapp.app.BaseAppGatingActivity;
import com.fenvetix.calendarapp.app.IsMemberFragment;
import com.fenvetix.calendarapp.app.LoginFragment;
import com.fenvetix.calendarapp.app.SignupFragment;
import com.fenvetix.calendarapp.app.SignupLoginListener;
import com.fenvetix.calendarapp.app.SignupLoginMenuListener;
import com.fenvetix.calendarapp.app.TrackingHelper;
import com.fenvetix.calendarapp.app.WebContentActivity;
import com.fenvetix.mybabytoday.R;

import org.joda.time.DateTime;

@TrackPageView("Member Selection")
public class BabySignupLoginActivity extends BaseAppGatingActivity implements SignupLoginMenuListener, SignupLoginListener {

	private static final String LOGTAG = BabySignupLoginActivity.class.getName();
	
	private BabyApp mApplication;

	/**
	 * Created once with the activity and reused each time the user switches between login and
	 * signup.
	 */
	private final LoginFragment mLoginFragment = new LoginFragment();
	private final SignupFragment mSignupFragment = new SignupFragment();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mApplication = (BabyApp) getApplication();

        // The first fragment is added only on a fresh start; after recreation the fragment manager
        // restores the fragment that was showing.
        if(savedInstanceState == null){
        	FragmentTransaction tx = getSupportFragmentManager().beginTransaction(); 
	        tx.replace(R.id.app_gating_body, new IsMemberFragment());
	        tx.commit();
        }

	}
    @Override
    protected void onResume() {
        super.onResume();
		// Reset on every resume, so only an action that clears the flag after this point keeps
		// onPause from finishing.
		mShouldFinish = true;
	}

	@Override
	public void onSignup(Member member) {
		// A null member is ignored: nothing is stored and the screen does not change.
		if (member != null) {
            mApplication.setMember(member);
            TrackingHelper.getInstance().trackSimpleEvent("signUp", this);
            nextIntent();
		}
	}

	@Override
	public void onLogin(Member member) {
		if (member != null) {
            mApplication.setMember(member);
			Child child = member.getBaby();
			// The baby photo is fetched only when the child has a non-empty image URL.
			if(child != null && child.getImageURL() != null && child.getImageURL().length() > 0) {
				mApplication.asyncAddBabyPhotoFromUrl(child.getImageURL());
			}
            TrackingHelper.getInstance().trackSimpleEvent("login", this);
			nextIntent();
		}
	}

	@Override
	public void onGoToLoginClicked() {
		
		FragmentTransaction tx = getSupportFragmentManager().beginTransaction();
        tx.replace(R.id.app_gating_body, mLoginFragment);
        tx.commit();
		
		Log.d(LOGTAG, "Login Clicked");
	}

	@Override
	public void onGoToSignupClicked() {
		// Signup without a due date, so no reference date is set.
		onSignupOptionClicked(null);
	}

	public void onSignupOptionClicked(DateTime dueDate) {
		

        FragmentTransaction tx = getSupportFragmentManager().beginTransaction();
        tx.replace(R.id.app_gating_body, mSignupFragment);
        tx.commit();

        if(dueDate != null){
        	// Set on the same retained fragment instance that was just committed; a null dueDate
        	// leaves the fragment's date alone.
        	mSignupFragment.setRefDate(dueDate);
        }
		
		Log.d(LOGTAG, "Signup Clicked");
	}

	@Override
	public void onSkipOptionClicked() {
	}

	@Override
	public void onGoToForgotPasswordClicked() {

		Intent i = new Intent(this.getBaseContext(), WebContentActivity.class);
		i.putExtra("url", getResources().getString(R.string.forgot_password));
		startActivity(i);
		// Cleared so that the coming onPause does not finish this activity while the web page is
		// shown.
		mShouldFinish = false;
		Log.d(LOGTAG, "Forgot Password Clicked");
	}

	protected void nextIntent(){
		// Finishes this screen before opening EditMyBabyActivity; the extra marks the launch as
		// coming from signup or login.
		finish();
		Intent i = new Intent(this.getBaseContext(), EditMyBabyActivity.class );
		i.putExtra("extra_from_signup_login", true );
		startActivity(i);
	}
	
	@Override
    protected void onPause() {
	   super.onPause();
	   // True unless a link action cleared it after the last resume, so in that case the activity
	   // ends as soon as it leaves the foreground.
	   if(mShouldFinish){
		   finish();
	   }
	}
    
    @Override
	protected void privacyPolicyClicked(View view) {
    	super.privacyPolicyClicked(view);
    	mShouldFinish = false;
	}
	
	@Override
	protected void termsClicked(View view) {
		super.termsClicked(view);
		mShouldFinish = false;
	}

}
