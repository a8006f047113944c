// Stand-in for Google Play services ads (com.google.android.gms.ads.doubleclick), which no
// package registry serves. No ad service is reachable here: every load ends, posted on the main
// thread, in the listener's onAdFailedToLoad(ERROR_CODE_NO_FILL), and the view stays empty.
package com.google.android.gms.ads.doubleclick;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;

public class PublisherAdView extends FrameLayout {

    private AdSize[] mAdSizes;

    private String mAdUnitId;

    private AdListener mAdListener;

    private AppEventListener mAppEventListener;

    private boolean mDestroyed;

    public PublisherAdView(Context context) {
        super(context);
    }

    public void setAdSizes(AdSize... adSizes) {
        mAdSizes = adSizes;
    }

    public void setAdUnitId(String adUnitId) {
        mAdUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        mAdListener = adListener;
    }

    public void setAppEventListener(AppEventListener appEventListener) {
        mAppEventListener = appEventListener;
    }

    public void loadAd(PublisherAdRequest request) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!mDestroyed && mAdListener != null) {
                    mAdListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
                }
            }
        });
    }

    /**
     * Does nothing in this stub; the real view pauses its extra ad processing until resume.
     */
    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
        mDestroyed = true;
    }
}
