package com.fenvetix.calendarapp.app.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fenvetix.calendarapp.app.CalendarApp;
import com.google.inject.Injector;
import com.google.inject.Key;
import com.google.inject.name.Names;

import org.apache.http.client.CookieStore;
import org.apache.http.cookie.Cookie;

/**
 * Every constructor ends in init(), so JavaScript, the user agent suffix and the client are set
 * however the view is built, from a layout or in code.
 */
public class BcWebView extends WebView {

    @SuppressLint("NewApi")
    public BcWebView(Context context, AttributeSet attrs, int defStyle, boolean privateBrowsing) {
        super(context, attrs, defStyle, privateBrowsing);
        init();
    }

    public BcWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public BcWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BcWebView(Context context) {
        super(context);
        init();
    }

    private void init() {
        setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        // Layout previews skip the settings and the client; only the scrollbar style is applied
        // there.
        if (!isInEditMode()) {
            WebSettings webSettings = getSettings();
            webSettings.setJavaScriptEnabled(true);
            // The suffix is appended to the platform's own user agent string, so the default value
            // is kept.
            webSettings.setUserAgentString(webSettings.getUserAgentString() + " FenveTix App");
            setWebViewClient(new BcWebViewClient());
        }
    }

    @Override
    public void loadUrl(String url) {
        // getUrl() is null only before the first load, so session cookies are copied into the
        // CookieManager once per view, ahead of that first request.
        if (getUrl() == null) {
            //Injecting cookies the first time we make the request for this url
            injectCookiesFromAppSession();
        }
        super.loadUrl(url);
    }

    /**
     * Inject cookies from current user session.
     *
     * Do not call manually! Will be called automatically first time the url
     * is loaded.
     */
    private void injectCookiesFromAppSession() {
        //HACK always going to get the activity context and so we can get the cookie store
        Context ctxt = getContext();
        // Cookies are copied only when the view was built with an Activity context; any other
        // context loads the page with no session cookies.
        if (ctxt instanceof Activity) {
            final CalendarApp application = (CalendarApp) ((Activity) ctxt).getApplication();
            Injector injector = application.getInjector();
            final CookieStore cookieStore = injector.getInstance(
                    Key.get(CookieStore.class, Names.named("ServiceCookieStore")));
            if (cookieStore != null) {
                final CookieManager cm = CookieManager.getInstance();
                //Allow cookies
                cm.setAcceptCookie(true);

                for (Cookie c : cookieStore.getCookies()) {
                    // Name, value, domain and the secure flag are passed; the cookie's path only
                    // shapes the target URL and is not written into the cookie string.
                    final String cookieValue = c.getName() + "=" + c.getValue() + "; domain=" + c.getDomain()
                            + (c.isSecure() ? "; secure" : "");
                    final String url = new StringBuilder(c.isSecure()? "https": "http")
                            .append("://")
                            .append(c.getDomain())
                            .append(c.getPath())
                            .toString();
                    cm.setCookie(url, cookieValue);
                }
            }
        }
    }

    @Override
    public void setWebViewClient(WebViewClient client) {
        // Any client that is not a BcWebViewClient is rejected, so link handling and error logging
        // always go through BcWebViewClient.
        if (!(client instanceof BcWebViewClient)) {
            throw new IllegalArgumentException("'client' must be an instance of BcWebViewClient");
        }

        super.setWebViewClient(client);
    }

    @Override
    public void setWebChromeClient(WebChromeClient client) {
        super.setWebChromeClient(client);
    }

    public static class BcWebViewClient extends WebViewClient {

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            Log.e("BaseApplication", failingUrl);
            Log.e("BaseApplication", errorCode + ": " + description);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            //Only handle specific urls so this webviewclient can be used for all requests.
            if (url != null) {
                Uri uri = Uri.parse(url);
                final String scheme = uri.getScheme();
                // http and https links are loaded in this same view through loadUrl; every other
                // scheme falls through to the default handling.
                if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
                    view.loadUrl(url);
                    return true;
                }
            }

            return super.shouldOverrideUrlLoading(view, url);
        }
    }
}
