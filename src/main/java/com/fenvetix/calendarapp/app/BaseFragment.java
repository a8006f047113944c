package com.fenvetix.calendarapp.app;

import android.support.v4.app.Fragment;

/**
 * Base of the app's fragments: tracks the page view and loads the fragment's ads when it is shown,
 * and cancels the ads when it is hidden. A fragment in a ViewPager (argument ARG_IN_PAGER) counts
 * as shown only while it is the pager's current page.
 */
public class BaseFragment extends Fragment {

    private static final String ARG_IN_PAGER = "ARG_IN_PAGER";

    public boolean isInViewPager() {
        return getArguments() != null && getArguments().getBoolean(ARG_IN_PAGER, false);
    }

    /**
     * Reports the page view. By default from the class's TrackPageView annotation.
     */
    public void trackView() {
        AutoTrackHelper.trackViews(this);
    }

    /**
     * Loads the fragment's ads; none by default.
     */
    public void loadAds(boolean inViewPager) {
    }

    /**
     * Stops loading the fragment's ads; none by default.
     */
    public void cancelAds() {
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!isInViewPager() || getUserVisibleHint()) {
            onShown();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        cancelAds();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        boolean wasVisible = getUserVisibleHint();
        super.setUserVisibleHint(isVisibleToUser);
        // The pager tells each page when it becomes or stops being the current one.
        if (isInViewPager() && isResumed() && wasVisible != isVisibleToUser) {
            if (isVisibleToUser) {
                onShown();
            } else {
                cancelAds();
            }
        }
    }

    private void onShown() {
        trackView();
        loadAds(isInViewPager());
    }
}
