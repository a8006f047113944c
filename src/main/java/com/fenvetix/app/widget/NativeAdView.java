/*
 * Shows a native ad in a layout that starts hidden. setupAd starts an ad request whose listener
 * either hides the view on failure or fills the child text and image views from the ad's fields
 * and then shows the view. Only one request is tracked at a time, and cancelAd detaches its
 * listener so that late results are ignored. Tapping a loaded ad opens its detail link, either in
 * an outside viewer or in the app's own ad activity.
 */
package com.fenvetix.app.widget;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvetix.app.ads.NativeAd;
import com.fenvetix.app.ads.NativeAdBroker;
import com.fenvetix.app.ads.NativeAdBrokerListener;
import com.fenvetix.app.ads.NativeAdBuilder;
import com.fenvetix.app.ads.NativeAdCall;
import com.fenvetix.calendarapp.R;
import com.fenvetix.calendarapp.app.activity.NativeAdActivity;
import com.squareup.picasso.Picasso;

public class NativeAdView extends LinearLayout {
  private static final String TAG = NativeAdView.class.getName();

  /**
   * The flag is read when the ad is tapped, not when it loads, so changing it after an ad loads
   * still changes where the link opens.
   */
  private boolean loadLocalWebview = false;

  private NativeAdCall mNativeAdCall;

  public NativeAdView(Context context) {
    super(context);
    initialize();
  }

  public NativeAdView(Context context, AttributeSet attrs) {
    super(context, attrs);
    initialize();
  }

  public NativeAdView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    initialize();
  }

  private void initialize() {
    // The view stays gone until an ad has loaded, so an empty or failed slot takes no layout
    // space.
    setVisibility(GONE);
  }

  public void setLoadLocalWebview(boolean loadLocal) {
    this.loadLocalWebview = loadLocal;
  }

  /**
   * A null builder does nothing. A new request replaces any pending call, so the old call stops
   * reporting back.
   */
  public void setupAd(NativeAdBuilder builder) {
    if (builder != null) {
      if (mNativeAdCall != null) {
        cancelAd();
      }
      mNativeAdCall =
          builder.buildWithListener(new NativeAdBrokerListener() {
            @Override public void adFailed(NativeAd ad, NativeAdBroker.Error error) {
              onCcmAdFailedToLoad(ad, error);
            }

            @Override public void adSucceededWithData(NativeAd ad, NativeAdBroker.NativeAdData adData) {
              handleNewCcmData(ad, adData);
            }
          }).call();
    }
  }

  public void cancelAd() {
    if (mNativeAdCall != null) {
      mNativeAdCall.stopListening();
      mNativeAdCall = null;
    }
  }

  @Override protected void onFinishInflate() {
    super.onFinishInflate();
    if (isInEditMode()) {
      // In the layout editor the view is shown so the design can be previewed.
      setVisibility(VISIBLE);
    }
  }

  public void onCcmAdFailedToLoad(NativeAd ad, NativeAdBroker.Error error) {
    Log.e(TAG, "Ccm Ad Failed to load: " + error.toString());
    setVisibility(GONE);
  }

  public void handleNewCcmData(NativeAd ad, NativeAdBroker.NativeAdData adData) {
    String category = adData.get("ad_category");
    TextView categoryView = ((TextView) findViewById(R.id.category_label));
    // Each child is optional. A missing view or a missing field is skipped, and that child keeps
    // its layout visibility.
    if (category != null && categoryView != null) {
      categoryView.setText(category);
      categoryView.setVisibility(View.VISIBLE);
    }
    final String title = adData.get("ad_title");
    TextView titleView = ((TextView) findViewById(R.id.title_label));
    if (title != null && titleView != null) {
      titleView.setText(title);
      titleView.setVisibility(View.VISIBLE);
    }
    String imageUrl = adData.get("ad_sponsor_image_url");
    if (imageUrl != null) {
      ImageView sponsorImg = ((ImageView) findViewById(R.id.sponsor_image));
      // Picasso loads the image asynchronously, scales it to fill the view and crops it at the
      // center.
      Picasso.with(getContext()).load(imageUrl).fit().centerCrop().into(sponsorImg);
    } else {
      // When there is no sponsor image, the whole sponsored-by block is hidden.
      View v = findViewById(R.id.sponsored_by_container);
      if (v != null) {
        v.setVisibility(View.GONE);
      }
    }
    final String clickurl = adData.get("ad_detail_dfp_url");
    if (clickurl != null) {
      // A click handler is set only when the ad has a detail link.
      setOnClickListener(new OnClickListener() {
        @Override public void onClick(View v) {
          if (!loadLocalWebview) {
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(clickurl));
            getContext().startActivity(i);
          } else {
            Intent i = NativeAdActivity.getLaunchIntent(getContext(), clickurl, title);
            getContext().startActivity(i);
          }
        }
      });
    }
    setVisibility(VISIBLE);
  }
}
