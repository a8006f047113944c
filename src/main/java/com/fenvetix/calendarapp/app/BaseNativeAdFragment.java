package com.fenvetix.calendarapp.app;

import android.os.Bundle;
import android.view.View;

import com.fenvetix.app.ads.NativeAdBuilder;
import com.fenvetix.app.widget.NativeAdView;

/**
 * Base class for Fragments that manage Native Ads. Assuming the contents of the Fragment are
 * inflated on onViewCreated(), the loadAds(boolean) method should work as intended. Cancel ads should always be
 * called when the Fragment will no longer be visible.
 */
public abstract class BaseNativeAdFragment extends BaseFragment {

    /**
     * Set when loadAds is called before the view exists, so the load is replayed in onViewCreated.
     */
    private boolean mLoadAdsLater = false;
    private boolean mInflated = false;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mInflated = true;
        if (mLoadAdsLater) {
            // Uses the current ViewPager state rather than the value passed to the deferred call.
            loadAds(isInViewPager());
        }
    }

    /**
     * Returns an array of ad root view ids. Must be of type NativeAdView or an extending class
     * @return An array of ad root view ids present in this Fragment
     */
    public abstract int[] getAdRootViewIds();

    /**
     * Get the native ad builder for this Fragment based on the view it is associated with
     * @param adRootViewId The root view id of the ad View
     * @return The correct NativeAdBuilder for the view
     */
    public abstract NativeAdBuilder getBuilderForViewId(int adRootViewId);

    /**
     * Loads ads into views associated with this Fragment, noting if the Fragment is in a ViewPager
     * @param inViewPager true if the Fragment is in a ViewPager
     */
    @Override
    public void loadAds(boolean inViewPager) {
        if (!mInflated) {
            // ad placements not available yet, set flag to load ads on inflation
            mLoadAdsLater = true;
        } else {
            mLoadAdsLater = false;
            int[] ids = getAdRootViewIds();
            // No ids or no view makes this a no-op, not an error.
            if(ids != null && ids.length > 0 && getView() != null) {
                for (Integer id : ids) {
                    View v = getView().findViewById(id);
                    // A null result from findViewById also fails this check and throws.
                    if(v instanceof NativeAdView) {
                        ((NativeAdView)v).setupAd(getBuilderForViewId(id));
                    } else {
                        throw new IllegalStateException("Ad Id must be attached to a NativeAdView or an extending class");
                    }
                }
            }
        }
    }

    /**
     * Calls all the cancelAd() methods for all Ad's in this Fragment
     */
    @Override
    public void cancelAds() {
        // Unlike loadAds this is not deferred; before inflation getView() is null and nothing is
        // cancelled.
        int[] ids = getAdRootViewIds();
        if(ids != null && ids.length > 0 && getView() != null) {
            for (Integer id : ids) {
                View v = getView().findViewById(id);
                if (v instanceof NativeAdView) {
                    ((NativeAdView) v).cancelAd();
                } else {
                    throw new IllegalStateException("Ad Id must be attached to a NativeAdView or an extending class");
                }
            }
        }
    }
}
