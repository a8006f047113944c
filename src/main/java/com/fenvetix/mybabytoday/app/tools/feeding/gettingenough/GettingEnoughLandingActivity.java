/*
 * Hosts GettingEnoughLandingFragment as the single fragment of a BaseFragmentActivity, titled with
 * the long "getting enough" question, with page views tracked under the name in the annotation.
 */
package com.fenvetix.mybabytoday.app.tools.feeding.gettingenough;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.fenvetix.app.TrackPageView;
import com.fenvetix.calendarapp.app.BaseFragmentActivity;
import com.fenvetix.mybabytoday.R;

@TrackPageView("Feeding Tool Getting Enough")
public class GettingEnoughLandingActivity extends BaseFragmentActivity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setTitleWithFont(getString(R.string.feeding_is_baby_getting_enough_long_title_question));
  }

  @Override
  public Fragment getFragment() {
    return Fragment.instantiate(this, GettingEnoughLandingFragment.class.getName());
  }

}
