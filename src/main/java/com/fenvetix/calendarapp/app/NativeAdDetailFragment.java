/*
 * Shows a single ad's detail page in a web view. newInstance packs the ad URL and title into
 * arguments, onCreate reads them back, and onCreateView inflates the layout, sets up the web view
 * and starts a background fetch. Before fetching, getUpdatedAdUrl may rewrite the URL's adurl part
 * to a detail URL built from its size and position values, and the host of that built URL decides
 * which links stay inside the web view. The nested client sends other plain http links to an
 * external viewer and shows a no-connectivity dialog whose button pops this fragment off the back
 * stack.
 */
package com.fenvetix.calendarapp.app;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.UrlQuerySanitizer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.fenvetix.app.utils.AdUtils;
import com.fenvetix.calendarapp.R;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class NativeAdDetailFragment extends BaseFragment
{
    protected BaseApplication mApplication;

    protected WebView mContentWebView;
    protected TextView mCategoryView;
    protected TextView mTitleView;

    private static final int START_WEBCONTENT_ACTIVITY = 1;

    static final String LOGTAG = "CalendarApp";

    protected static final String BUNDLE_AD_DETAIL_URL = "bundle_ad_detail_rul";
    protected static final String BUNDLE_AD_TITLE = "bundle_ad_title";


    private String mAdDetailUrl;
    private String mAdTitle;
    private String mNewAdUrl;
    /**
     * When true, the next onResume reloads the ad and clears the flag.
     */
    private boolean exitedPageToENUSAd = false;
    private static final String baseScriptHtml = "<html><head><script type=\"text/javascript\" src=\"%1$s\"></script><head><body></body></html>";

    /**
     * Format slots in order: ad unit id, size, position.
     */
    private static final String detailBaseUrl ="https://pubads.g.doubleclick.net/gampad/adx?iu=%1$s&sz=%2$s&t=pos=%3$s";

    private ThemeConfig mThemeConfig;

    private View mRootView;

    /**
     * Only valid after onCreateView has set mRootView; earlier calls hit a null root.
     */
    private View findViewById(final int id) {
        return mRootView.findViewById(id);
    }

    /**
     * Handles START_WEBCONTENT_ACTIVITY messages by opening WebContentActivity with the message
     * object, which must be a String, as its url extra.
     */
    final Handler handler = new Handler() {
        @Override
        public void handleMessage(final Message message)
        {
            switch (message.what)
            {
            case NativeAdDetailFragment.START_WEBCONTENT_ACTIVITY:
                Intent intent = new Intent(getActivity(), WebContentActivity.class);
                String url = (String)message.obj;
                intent.putExtra("url", url);
                startActivity(intent);
                break;
            }
        }
    };


    /**
     * Both values travel as fragment arguments so onCreate can read them back; a missing key
     * leaves the matching field null.
     */
    public static NativeAdDetailFragment newInstance(final String contentUrl,
            final String contentTitle)
    {
        final NativeAdDetailFragment fragment = new NativeAdDetailFragment();
        final Bundle bundle = new Bundle();
        bundle.putString(BUNDLE_AD_DETAIL_URL, contentUrl);
        bundle.putString(BUNDLE_AD_TITLE, contentTitle);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The cast requires the hosting activity's application to be a BaseApplication.
        mApplication =
                (BaseApplication)getActivity().getApplication();

        Bundle bundle = getArguments();
        if (bundle != null)
        {
            mAdDetailUrl = bundle.getString(NativeAdDetailFragment.BUNDLE_AD_DETAIL_URL);
            mAdTitle = bundle.getString(NativeAdDetailFragment.BUNDLE_AD_TITLE);
        }

        mThemeConfig = ThemeConfig.getInstance();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater,
            final ViewGroup container, final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mRootView = inflater.inflate(R.layout.native_ad_detail, container, false);

        mCategoryView = (TextView)findViewById(R.id.native_ad_detail_category);
        mCategoryView.setText(mAdTitle);
        mTitleView = (TextView)findViewById(R.id.native_ad_detail_title);

        // The title is not shown in the header.
        mTitleView.setVisibility(View.GONE);
        mContentWebView = (WebView)mRootView.findViewById(R.id.native_ad_detail_webview);
        initWebView();
        // Setup runs before the fetch so the custom client is already installed when the fetched
        // markup is loaded.
        populateWebViewWithAd();

        return mRootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // reload the ad if the page was left for an en-US ad
        if (exitedPageToENUSAd) {
            initWebView();
            populateWebViewWithAd();
            //reset boolean to default
            exitedPageToENUSAd = false;
        }


    }


    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView()
    {
        mContentWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        WebSettings settings = mContentWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        // Replacing the client routes navigation, load errors and page starts through
        // NativeAdWebViewClient.
        mContentWebView.setWebViewClient(new NativeAdWebViewClient());
    }

    private void populateWebViewWithAd()
    {
        populateWebViewWithAdUrl(mAdDetailUrl);
    }

    private void populateWebViewWithAdUrl(String adUrl)
    {
        // The URL is rewritten once here and captured by the task; only the fetch and cleanup run
        // off the main thread.
        final String finalUrl = getUpdatedAdUrl(adUrl);
        // Fetch the ad content and load it into the web view
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(final Void... params)
            {
                try
                {
                    URL url = new URL(finalUrl);
                    // This will follow redirects automatically
                    HttpURLConnection httpUrlConnection = (HttpURLConnection)url.openConnection();
                    String content = StreamHelper.getStreamContents(httpUrlConnection.getInputStream());
                    // Clean Webview html unfriendly elements from the html for best results
                    content = content.replace("<meta name=\"format-detection\"content=\"telephone=no\"/>", "");
                    // Both the opening and closing CDATA comment markers are stripped from inline
                    // scripts.
                    content = content.replace("// <![CDATA[", "");
                    final String html = content.replace("// ]]>", "");
                    // A null base url means relative links in the fetched html have no origin to
                    // resolve against. The web view is only used on the UI thread.
                    mContentWebView.post(new Runnable() {
                        @Override
                        public void run() {
                            mContentWebView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
                        }
                    });
                }
                catch (MalformedURLException e)
                {
                    // On a bad URL or a network failure the error is only printed, and the web
                    // view keeps whatever it showed before.
                    e.printStackTrace();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
                return null;
            }
        }.execute();
    }
    private String getUpdatedAdUrl(String adUrl) {
        // Only ad urls carrying sz and pos values are rewritten to the detail url.
        if (adUrl.contains("adurl") && adUrl.contains("sz") && adUrl.contains("pos") ) {
            // Everything from the first adurl occurrence to the end is treated as the nested part,
            // so any parameters after it are replaced too.
            String value = adUrl.substring(adUrl.indexOf("adurl"));
            UrlQuerySanitizer urlQuerySanitizer = new UrlQuerySanitizer();
            // Without this, parameters never registered with the sanitizer are dropped, and
            // getValue would find neither sz nor pos.
            urlQuerySanitizer.setAllowUnregisteredParamaters(true);
            urlQuerySanitizer.parseUrl(value);
            String contentSize = urlQuerySanitizer.getValue("sz");
            String contentPOS = urlQuerySanitizer.getValue("pos");
            // An empty or missing value falls back to a plain string scan of the same tail.
            if (TextUtils.isEmpty(contentSize)) {
                contentSize = parseValue(value, "sz=", "&");
            }
            if (TextUtils.isEmpty(contentPOS)) {
                contentPOS = parseValue(value, "pos=","&");
            }
            String adUnitId = AdUtils.getAdUnitId(getActivity());
            mNewAdUrl = String.format(detailBaseUrl, adUnitId, contentSize, contentPOS);
            adUrl = adUrl.replace(value, "adurl%3D" + mNewAdUrl);
        }
        return adUrl;
    }

    /**
     * Returns the text between the first paramStartBlock and the next paramEndBlock after it, or
     * up to the end when no end block follows; returns an empty string when the start block is
     * absent or nothing follows it. Example: in sz=300x250&pos=2, sz= gives 300x250 and pos= gives
     * 2.
     */
    private String parseValue(@NonNull String urlQuery, @NonNull String paramStartBlock, @NonNull String paramEndBlock) {
        int paramStartPosition = urlQuery.indexOf(paramStartBlock);
        String actualValue = "";
        if (paramStartPosition >= 0 && paramStartPosition < urlQuery.length()) {
            int paramEndPosition = urlQuery.indexOf(paramEndBlock, paramStartPosition);
            if (paramEndPosition >= 0 && paramEndPosition < urlQuery.length()
                    && paramStartPosition + paramStartBlock.length() < urlQuery.length()) {
                actualValue = urlQuery.substring(paramStartPosition + paramStartBlock.length(), paramEndPosition);
            } else {
                if (paramStartPosition + paramStartBlock.length() <urlQuery.length() ) {
                    actualValue = urlQuery.substring(paramStartPosition + paramStartBlock.length());
                }
            }
        }
        return actualValue;
    }

    /**
     * Keeps same-host links and the original ad URL inside the web view, opens other http links
     * externally, and turns a failure on the ad URL or a missing network into the no-connectivity
     * dialog.
     */
    private final class NativeAdWebViewClient extends WebViewClient
    {
        boolean gotPageFinished = false;

        protected NativeAdWebViewClient()
        {
            super();
        }

        @Override
        public void onReceivedError(final WebView view, final int errorCode,
                final String description, final String failingUrl)
        {
            Log.e(LOGTAG, failingUrl);
            Log.e(LOGTAG, errorCode + ": " + description);
            // Failures on other resources are only logged; the dialog appears just when the
            // failing URL is exactly the ad detail URL.
            if (failingUrl.equals(mAdDetailUrl))
            {
                showConnectionError();
            }
        }

        @Override
        public void onLoadResource(WebView view, String url)
        {
            super.onLoadResource(view, url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url)
        {
            boolean ret = false;
            String indexUrl = view.getOriginalUrl();
            Log.d(LOGTAG, "shouldOverrideUrlLoading("+indexUrl+", "+url+"), gotPageFinished == " + gotPageFinished);

            if (url != null)
            {
                try {
                    // Links whose host and port match the built detail URL load in place; if
                    // either URL fails to parse, the checks below decide instead.
                    URL detailUri = new URL(mNewAdUrl);
                    URL newUri = new URL(url);
                    // same authority as the detail url: let the web view load it
                    if (detailUri.getAuthority().equals(newUri.getAuthority())) {
                       return false;
                    }
                } catch (MalformedURLException e) {
                    // we will just continue
                    Log.w(NativeAdDetailFragment.class.getSimpleName(), "Error deteching similar authorities", e);
                }
                // Only http links that differ from the ad URL are handed to an external viewer and
                // consumed; https and other schemes, and the ad URL itself, return false and load
                // in the web view.
                if (url.compareTo(mAdDetailUrl) != 0)
                {
                    if (url.startsWith("http://"))
                    {
                        Context context = view.getContext();
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        context.startActivity(intent);
                        ret = true;
                    }
                }
            }

            return ret;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon)
        {
            Log.d(LOGTAG, "onPageStarted(" + view.getOriginalUrl() + ", " + url + ")");
            super.onPageStarted(view, url, favicon);
            // The null check covers a callback arriving after the fragment has detached; with no
            // active network the dialog shows as soon as a page starts.
            if(getActivity() !=null && !NetworkUtil.isNetworkAvailable(getActivity())) {
                showConnectionError();
            }
        }

        @Override
        public void onPageFinished(final WebView view, final String url)
        {
            super.onPageFinished(view, url);
        }

        /**
         * The dialog's button pops this fragment off the back stack, skipped when the fragment is
         * no longer attached to an activity.
         */
        public void showConnectionError()
        {
            DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (getActivity() != null) {
                            getFragmentManager().popBackStack();
                    }  }
            };


            NetworkUtil.showNoConnectivityDialog(
                                               getResources().getString(R.string.no_network_connectivity_dialog_title),
                                               getResources().getString(R.string.no_network_connectivity_dialog_message),
                                               getResources().getString(R.string.no_network_connectivity_dialog_button_text),
                                               getActivity(),clickListener );
        }


    }

}
