/*
 * Hosts SleepLandingFragment as the single fragment of a BaseFragmentActivity, titled with the
 * sleep menu label and tracked as the sleep tool landing page.
 */
package com.fenvetix.mybabytoday.app.tools.sleep;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.fenvetix.app.TrackPageView;
import com.fenvetix.calendarapp.app.BaseFragmentActivity;
import com.fenvetix.mybabytoday.R;

@TrackPageView("Sleep Tool Landing Page")
public class SleepLandingActivity extends BaseFragmentActivity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setTitleWithFont(getString(R.string.sleep_menu_label));
  }

  @Override
  public Fragment getFragment() {
    return Fragment.instantiate(this, SleepLandingFragment.class.getName());
  }

}
