/*
 * Gives NativeHeaderFooterAdFragment the sleep tool's header and footer ad builders, both made
 * with the hosting activity.
 */
package com.fenvetix.mybabytoday.app.tools.sleep;

import com.fenvetix.app.ads.NativeAdBuilder;
import com.fenvetix.app.ads.NativeAdFactory;
import com.fenvetix.calendarapp.app.NativeHeaderFooterAdFragment;

public class BaseSleepingAdFragment extends NativeHeaderFooterAdFragment {

  @Override
  protected NativeAdBuilder getFooterBuilder() {
    return NativeAdFactory.newSleepToolFooterAdBuilder(getActivity());
  }

  @Override
  protected NativeAdBuilder getHeaderBuilder() {
    return NativeAdFactory.newSleepToolHeaderAdBuilder(getActivity());
  }

}
