/*
 * A link span that opens its URL with a network check and clears a shared click flag. When tapped,
 * it opens the URL in an external viewer or in WebContentActivity; with no network it shows a
 * dialog instead. It also draws the link without an underline.
 */
package com.fenvetix.calendarapp.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextPaint;
import android.text.style.URLSpan;
import android.view.View;

import com.fenvetix.calendarapp.R;
import com.fenvetix.calendarapp.app.NetworkUtil;
import com.fenvetix.calendarapp.app.WebContentActivity;

import java.lang.ref.WeakReference;

public class ClickAwareUrlSpan extends URLSpan {

  private final ClickArbiter mClickArbiter;
  private final String mTrackingName;
  /**
   * A weak reference, so the span does not keep the Activity alive; once the Activity is
   * collected, taps do nothing.
   */
  private WeakReference<Activity> mActivity;
  private String url;
  private final boolean mLaunchExternal;

  public ClickAwareUrlSpan(Activity activity, ClickArbiter clickArbiter, String trackingName, boolean launchExternal, String url) {
    super(url);
    this.url = url;
    this.mTrackingName = trackingName;
    this.mActivity = new WeakReference<Activity>(activity);
    this.mClickArbiter = clickArbiter;
    this.mLaunchExternal = launchExternal;
  }

  @Override
  public void onClick(View widget) {
    Activity activity = mActivity.get();

    if (activity != null) {
      if (mClickArbiter != null) {
        // The flag is cleared before the network check, so it is cleared even when no page opens.
        // This lets a LinkAwareOnClickListener that runs after it skip its own action.
        mClickArbiter.setCanClick(false);
      }
      if (NetworkUtil.isNetworkAvailable(activity)) {
        final Intent i;
        if (mLaunchExternal) {
          i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        } else {
          i = new Intent(activity, WebContentActivity.class);
          i.putExtra("url", url);
          // The tracking name goes in as an extra only when one was given.
          if (mTrackingName != null) {
            i.putExtra("extra_tracking_page_name", mTrackingName);
          }
        }

        activity.startActivity(i);
      } else {
        NetworkUtil.showNoConnectivityDialog(activity.getString(R.string.no_network_connectivity_dialog_title),
          activity.getString(R.string.no_network_connectivity_dialog_message),
          activity.getString(R.string.no_network_connectivity_dialog_button_text),
          activity);
      }
    }
  }

  @Override
  public void updateDrawState(final TextPaint paint) {
    // Keeps the base link styling from the superclass and removes only the underline.
    super.updateDrawState(paint);
    paint.setUnderlineText(false);
  }
}
