package com.fenvetix.calendarapp.app;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenvetix.calendarapp.app.view.BcWebView;

/**
 * Shows one web page, with the app's web view (session cookies, in-app link handling).
 */
public class WebViewFragment extends BaseFragment {

    private static final String STATE_URL = "url";

    private String mUrl;

    /**
     * The page to show; set before the fragment is added.
     */
    public void setUrl(String url) {
        mUrl = url;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // After recreation the saved url replaces any url set by setUrl.
            mUrl = savedInstanceState.getString(STATE_URL);
        }
        BcWebView webView = new BcWebView(getActivity());
        // With no url the web view stays blank.
        if (mUrl != null) {
            webView.loadUrl(mUrl);
        }
        return webView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The url set by setUrl lives only in the field, so it must be saved to survive
        // recreation.
        outState.putString(STATE_URL, mUrl);
    }
}
