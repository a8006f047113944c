/*
 * Loads a bundled HTML asset into a WebView with JavaScript and automatic image loading turned on.
 */
package com.fenvetix.mybabytoday.app;

import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.fenvetix.calendarapp.app.BaseActivity;
import com.fenvetix.mybabytoday.R;

public class WebAdSandboxActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.web_ad_sandbox_layout);
        WebView adView = (WebView) findViewById(R.id.web_ad);
        adView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        WebSettings webSettings = adView.getSettings();
        // JavaScript is enabled so that scripts on the asset page can run.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setLoadsImagesAutomatically(true);
        adView.loadUrl("file:///android_asset/webadtest.html");
    }
}
