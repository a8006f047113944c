/*
 * Turns plain URLSpans into ClickAwareUrlSpans that keep the same URL and share this converter's
 * activity, arbiter, tracking name and launch mode.
 */
package com.fenvetix.calendarapp.util;

import android.app.Activity;
import android.text.style.URLSpan;

import java.lang.ref.WeakReference;

public class LinkSpanConverter implements RichTextUtils.SpanConverter<URLSpan, ClickAwareUrlSpan> {

  WeakReference<Activity> mActivity;
  String mTrackingName;
  private final ClickArbiter mClickArbiter;
  private final boolean mLaunchExternal;
  
  public LinkSpanConverter(Activity activity, ClickArbiter clickArbiter, String trackingName, boolean launchExternal) {
    mActivity = new WeakReference<Activity>(activity);
    mTrackingName = trackingName;
    mClickArbiter = clickArbiter;
    mLaunchExternal = launchExternal;
  }

  @Override
  public ClickAwareUrlSpan convert(URLSpan span) {
    // If the activity has already been collected, the new span holds null and its taps do nothing.
    return new ClickAwareUrlSpan(mActivity.get(), mClickArbiter, mTrackingName, mLaunchExternal, span.getURL());
  }

}
