/*
 * Shared base for sign-up and login screens. It shows or hides an inline error text view and
 * handles clicks that open the sign-up/login screen in either mode, closing this one, or open the
 * privacy and terms pages in WebContentActivity. Click handlers take a View, matching layout
 * onClick handlers.
 */
package com.fenvetix.mybabytoday.app;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.fenvetix.calendarapp.app.WebContentActivity;
import com.fenvetix.mybabytoday.R;

public class AbstractSetupActivity extends AbstractBabyActivity {

	TextView mError;

	@Override
	protected void onResume() {
		super.onResume();
		// The error view is looked up on each resume, so showError needs onResume to have run;
		// hideError allows a null view.
		mError = (TextView) findViewById(R.id.signup_login_error);
	}

	void showError(String message) {
		mError.setText(message);
		mError.setVisibility(View.VISIBLE);
	}

	void hideError() {
		if (mError != null) {
			mError.setVisibility(View.GONE);
		}
	}

	public void loginClicked(View view) {
		Intent i = new Intent(getBaseContext(),
				BabySignupLoginActivity.class);
		startActivity(i);
		// Finishing takes this screen off the back stack once the sign-up/login screen opens.
		finish();
	}

	public void signUpClicked(View view) {
		Intent i = new Intent(getBaseContext(),
				BabySignupLoginActivity.class);
		// The same target activity serves both modes, and this flag selects sign-up instead of
		// login.
		i.putExtra("extra_is_signup", true);
		startActivity(i);
		finish();
	}

	public void privacyClicked(View view) {
		Intent i = new Intent(getBaseContext(),
				WebContentActivity.class);
		i.putExtra("url", getResources().getString(R.string.privacy_policy_url));
		startActivity(i);
	}

	public void termsCLicked(View view) {
		Intent i = new Intent(getBaseContext(),
				WebContentActivity.class);
		i.putExtra("url", getResources().getString(R.string.terms_url));
		startActivity(i);
	}

}
