/*
 * Sleep tool menu with four tappable views. Methods, schedules and lullabies each start their own
 * activity directly. Community opens a fixed forum address in WebContentActivity, but only when a
 * network is available; otherwise it shows the no-connectivity dialog.
 */
package com.fenvetix.mybabytoday.app.tools.sleep;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenvetix.calendarapp.app.NetworkUtil;
import com.fenvetix.calendarapp.app.WebContentActivity;
import com.fenvetix.mybabytoday.R;
import com.fenvetix.mybabytoday.app.tools.sleep.lullaby.LullabyActivity;
import com.fenvetix.mybabytoday.app.tools.sleep.method.SleepMethodLandingActivity;
import com.fenvetix.mybabytoday.app.tools.sleep.schedule.SleepScheduleActivity;

public class SleepLandingFragment extends BaseSleepingAdFragment implements
    View.OnClickListener {

  /**
   * Opened in the in-app web view, never in an outside browser.
   */
  private static final String COMMUNITY_URL = "http://forum.example/groups/g100/sleep_training";

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    return inflater.inflate(R.layout.sleep_landing_fragment, container, false);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // The listeners are attached after super.onViewCreated, and all four views share this
    // fragment's onClick.
    view.findViewById(R.id.methods).setOnClickListener(this);
    view.findViewById(R.id.schedules).setOnClickListener(this);
    view.findViewById(R.id.community).setOnClickListener(this);
    view.findViewById(R.id.lullabies).setOnClickListener(this);
  }

  @Override
  public void onClick(View v) {
    // An id outside these four cases falls through the switch and does nothing.
    switch (v.getId()) {
      case R.id.methods:
        startActivity(new Intent(getActivity(), SleepMethodLandingActivity.class));
        break;
      case R.id.schedules:
        startActivity((new Intent(getActivity(), SleepScheduleActivity.class)));
        break;
      case R.id.lullabies:
        startActivity(new Intent(getActivity(), LullabyActivity.class));
        break;
      case R.id.community:
        // The network is checked at tap time, so going offline after the page loads still brings
        // up the dialog rather than the web view.
        if (NetworkUtil.isNetworkAvailable(getActivity())) {
          Intent i = new Intent(getActivity(), WebContentActivity.class);
          i.putExtra("url", COMMUNITY_URL);
          // The tracking page name travels with the URL, in the same extra used by the feeding
          // guide's links.
          i.putExtra("extra_tracking_page_name",
            "Sleep Tool Community");
          startActivity(i);
        } else {
          NetworkUtil.showNoConnectivityDialog(getString(R.string.no_network_connectivity_dialog_title),
            getString(R.string.no_network_connectivity_dialog_message),
            getString(R.string.no_network_connectivity_dialog_button_text),
            getActivity());
        }
        break;
    }
  }
}
