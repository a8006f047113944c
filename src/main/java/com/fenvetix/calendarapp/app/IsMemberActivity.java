/*
 * Start screen that asks whether the user already has an account. On resume it reports the Start
 * page to tracking, and each button opens the next activity and finishes this one, so going back
 * does not return here.
 */
package com.fenvetix.calendarapp.app;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.fenvetix.calendarapp.R;

public class IsMemberActivity extends BaseSetupActivity {

  ClassConfig mConfig;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.is_member);

    mConfig = ClassConfig.getInstance();
  }

  @Override
  protected void onResume() {
    super.onResume();

    // The page name is the tracking channel followed by " | Start".
    StringBuilder pagename = new StringBuilder(TrackingHelper.omnitureChannel);
    pagename.append(" | Start");

    TrackingHelper helper = TrackingHelper.getInstance();
    helper.trackOmniturePage(pagename.toString(), null);
  }

  @Override
  public void loginClicked(View view) {
    Intent intent = new Intent(getBaseContext(), mConfig.signup_activity_class);
    startActivity(intent);
    finish();
  }

  @Override
  public void signUpClicked(View view) {
    Intent intent = new Intent(getBaseContext(), mConfig.signup_activity_class);
    // Sign-up opens the same class as login; only this extra tells the two apart.
    intent.putExtra("extra_is_signup", true);
    startActivity(intent);
    finish();
  }

  /**
   * Skip goes to the class configured for skipping this step.
   */
  public void skipClicked(View view) {
    Intent intent = new Intent(getBaseContext(), mConfig.skip_activity_class);
    startActivity(intent);
    finish();
  }
}
