// Stand-in for Google Play services ads (com.google.android.gms.ads.doubleclick), which no
// package registry serves. No ad service is reachable here: every load ends, posted on the main
// thread, in the listener's onAdFailedToLoad(ERROR_CODE_NO_FILL), so there is never an ad to show.
package com.google.android.gms.ads.doubleclick;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;

public final class PublisherInterstitialAd {

    private String mAdUnitId;

    private AdListener mAdListener;

    public PublisherInterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        mAdUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        mAdListener = adListener;
    }

    public void loadAd(PublisherAdRequest request) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mAdListener != null) {
                    mAdListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
                }
            }
        });
    }

    /**
     * Shows the loaded ad; no ad is ever loaded, so nothing is shown.
     */
    public void show() {
    }
}
