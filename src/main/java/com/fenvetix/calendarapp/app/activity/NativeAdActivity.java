/*
 * Opens the detail screen for a native ad. getLaunchIntent stores the click URL and title as
 * intent extras, and getFragment reads them back to build a NativeAdDetailFragment. onCreate sets
 * the bar title to the sponsored string.
 */
package com.fenvetix.calendarapp.app.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.fenvetix.calendarapp.R;
import com.fenvetix.calendarapp.app.BaseFragmentActivity;
import com.fenvetix.calendarapp.app.NativeAdDetailFragment;

/**
 * Activity to host fragment for the native ad.
 */
public class NativeAdActivity extends BaseFragmentActivity {

    /**
     * getLaunchIntent and getFragment share these extra keys. If one side changes without the
     * other, getStringExtra finds no match and the fragment gets null values.
     */
    public static final String CLICK_URL = "CLICK_URL";
    public static final String TITLE = "TITLE";

    // Title of the native ad.
    private String mTitle;

    // Native ad click URL.
    private String mClickUrl;

    public static Intent getLaunchIntent(Context context, String clickUrl, String title) {
        Intent intent = new Intent(context, NativeAdActivity.class);
        intent.putExtra(CLICK_URL, clickUrl);
        intent.putExtra(TITLE, title);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleWithFont(getString(R.string.sponsored_title));
    }

    @Override
    public Fragment getFragment() {
        // Both fields are filled from the intent on each call, so they hold values only after this
        // has run.
        mClickUrl = getIntent().getStringExtra(CLICK_URL);
        mTitle = getIntent().getStringExtra(TITLE);
        return NativeAdDetailFragment.newInstance(mClickUrl, mTitle);
    }
}
