/*
 * Shared base for the setup screens: it shows or hides an error line that is looked up on each
 * resume. Its click handlers open the signup/login screen in either mode and finish this activity,
 * or open the privacy policy or terms page in a web screen while this activity stays open.
 */
package com.fenvetix.calendarapp.app;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.fenvetix.calendarapp.R;

public class BaseSetupActivity extends BaseActivity {

	TextView mError;

	@Override
	protected void onResume() {
		super.onResume();
		// Looked up again on every resume, so it follows whatever layout the subclass set;
		// hideError checks for null because this field is unset until the first resume.
		mError = (TextView) findViewById(R.id.signup_login_error);
	}

	public void showError(String error) {
		mError.setText(error);
		mError.setVisibility(View.VISIBLE);
	}

	void hideError() {
		if (mError != null) {
			mError.setVisibility(View.GONE);
		}
	}

	public void loginClicked(View view) {
		Intent i = new Intent(getBaseContext(), BaseSignupLoginActivity.class);
		startActivity(i);
		finish();
	}

	public void signUpClicked(View view) {
		Intent i = new Intent(getBaseContext(), BaseSignupLoginActivity.class);
		// This extra selects signup mode; loginClicked leaves it out, so the login screen falls
		// back to the extra's false default.
		i.putExtra(BaseSignupLoginActivity.EXTRA_IS_SIGNUP, true);
		startActivity(i);
		finish();
	}

	public void privacyClicked(View view) {
		Intent i = new Intent(getBaseContext(), WebContentActivity.class);
		i.putExtra("url", getResources().getString(R.string.privacy_policy_url));
		//CHECKSTYLE:OFF
		i.putExtra("extra_tracking_page_name", "Privacy Policy");
		//CHECKSTYLE:ON
		startActivity(i);

	}

	public void termsCLicked(View view) {
		Intent i = new Intent(getBaseContext(), WebContentActivity.class);
		i.putExtra("url", getResources().getString(R.string.terms_url));
		//CHECKSTYLE:OFF
		i.putExtra("extra_tracking_page_name", "Terms of Use");
		//CHECKSTYLE:ON
		startActivity(i);
	}

}
