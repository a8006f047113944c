/*
 * Shows the detail page for one calendar artifact. The fragment looks up the artifact from the id
 * in its arguments, reads that artifact's HTML from a zip in the app assets on a background task,
 * repairs entity-wrapped links, and loads the result into a WebView between a header and a footer
 * banner ad. The ads are tagged with the artifact's stage and keywords. Clicked web links, and
 * some ad click URLs in the US locale, go through a Handler that starts a separate web content
 * activity; returning from such an ad rebuilds the page on the next resume. A checklist checkbox
 * loads and saves stored state, an optional menu item shares the artifact's text, an interstitial
 * is requested on each create, and analytics page names and parameters come from the artifact's
 * week and day.
 */
package com.fenvetix.calendarapp.app;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.fenvetix.app.BaseDatastore;
import com.fenvetix.app.TrackPageView;
import com.fenvetix.app.utils.AdUtils;
import com.fenvetix.calendarapp.R;
import com.fenvetix.calendarapp.app.view.BcWebView;
import com.fenvetix.calendarapp.app.widget.CenteredCheckBox;
import com.fenvetix.calendarapp.common.Artifact;
import com.fenvetix.calendarapp.common.CalendarContainer;
import com.fenvetix.calendarapp.common.ContentBaseHost;
import com.fenvetix.calendarapp.common.StageContent;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;
import com.google.android.gms.ads.mediation.admob.AdMobExtras;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

@TrackPageView(omniture = true, flurryPage = "viewArtifact")
public class ArtifactDetailFragment extends BaseFragment {
    /**
     * Tag for the WebView client's logging of page events and load errors.
     */
    static final String LOGTAG = "CalendarApp";

    /**
     * Matches an href whose value is wrapped in the "&#8221;" entity inside the real quotes, and
     * captures the text between them, non-greedily, so two such links on one line stay separate.
     */
    private static final String ENTITY_BROKEN_LINK_PATTERN = "href=\"&#8221;(.*?)&#8221;\"";
    /**
     * The week and day fill slots 0 and 1 as plain integers; for week 12, day 3 this gives "Detail
     * Page | Week 12 | Day 3".
     */
    static final String OMNITURE_PAGENAME_PATTERN = "Detail Page | Week {0,number,integer} | Day {1,number,integer}";
    /**
     * One formatter shared by every instance of the fragment and used by getOmniturePageName.
     */
    static MessageFormat omnitureFormat = new MessageFormat(OMNITURE_PAGENAME_PATTERN);
    /**
     * Message code for the handler; it is the only value of msg.what that the handler acts on.
     */
    private static final int START_WEBCONTENT_ACTIVITY = 1;
    /**
     * Set when onLoadResource forwards a US ad click to the web content activity; onResume then
     * rebuilds the WebView and reloads the article, and clears the flag.
     */
    private boolean exitedPageToENUSAd = false;
    /**
     * Ad position values; they go into the ad tags as "pos", and getAdView compares against the
     * header value to choose the banner sizes.
     */
    public static final String HEADER_AD_POS = "1";
    public static final String FOOTER_AD_POS = "2";

    /**
     * Replaced on every showInterstitial call; the listener created in that call shows it once it
     * loads.
     */
    private PublisherInterstitialAd interstitial;
    /**
     * Argument key written by newInstance and read in onCreate.
     */
    protected static final String BUNDLE_ARTIFACT_ID = "bundle_artifact_id";
    protected Artifact mArtifact;
    protected BaseApplication mApplication;
    protected WebView mContentWebView;
    String mCachedContent;
    /**
     * Set as a side effect of getArtifactDetailHTML, which may run on the background task, and
     * then read as the base URL when the content is loaded; populateWebViewWithArticle skips
     * loading only when this and mCachedContent are both non-null.
     */
    String mCachedContentBaseUrl;
    private CenteredCheckBox mCheckBox;
    protected View mCheckBoxContainer;
    protected TextView mCategory;
    protected TextView mCheckboxTitle;
    private View mRootView;
    /**
     * Created in setupAds only when an artifact exists, so the lifecycle methods check these for
     * null before pausing, resuming or destroying them.
     */
    PublisherAdView headerAd;
    PublisherAdView footerAd;
    private ViewGroup headerAdViewGroup;
    private ViewGroup footerAdViewGroup;
    private BaseDatastore mBaseDatastore;

    /**
     * Handle messages sent between threads.
     */
    final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The no-argument Handler binds to the looper of the thread that creates the fragment,
            // so the WebView callbacks post here instead of starting the activity themselves;
            // msg.obj carries the URL string.
            if (START_WEBCONTENT_ACTIVITY == msg.what) {
                // launch the web content activity
                Intent intent = new Intent(getActivity(), WebContentActivity.class);
                // The URL is passed to the web content activity under the "url" extra.
                intent.putExtra("url", (String) msg.obj);
                ArtifactDetailFragment.this.startActivity(intent);
            }
        }
    };

    /**
     * Looks views up under the inflated root, so it works only after onCreateView has set
     * mRootView.
     */
    private View findViewById(int id) {
        return mRootView.findViewById(id);
    }

    /**
     * Keeps the id in the arguments Bundle rather than in a field, so the framework can hand it
     * back when it recreates the fragment.
     */
    static ArtifactDetailFragment newInstance(long artifactId) {
        ArtifactDetailFragment detailFragment = new ArtifactDetailFragment();

        // Put id of the artifact to show
        Bundle args = new Bundle();
        args.putLong(BUNDLE_ARTIFACT_ID, artifactId);
        detailFragment.setArguments(args);
        return detailFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast requires the host application to be a BaseApplication; its artifact lookup and
        // checklist storage are used throughout.
        mApplication = (BaseApplication) getActivity().getApplication();

        // The id of the artifact to show is passed in the fragment arguments.
        Bundle args = getArguments();
        if (null != args) {
            // getLong returns 0 when the key is absent; if the lookup finds no artifact, mArtifact
            // stays null and the view and resume code skip their artifact work.
            Long artifactId = args.getLong(BUNDLE_ARTIFACT_ID);
            mArtifact = mApplication.getArtifact(artifactId);
            Log.d("************************", "Artifact Id: " + artifactId + "      Artifact is null??? " + (mArtifact == null));
        }
        // Kept for the share helper built in onOptionsItemSelected.
        mBaseDatastore = BaseDatastore.getInstance(getActivity());

        // The interstitial is requested on every onCreate, and it is shown as soon as it loads
        // while this fragment is still added.
        showInterstitial();
        // Indicate that this fragment would like to influence the set of actions in the action bar.
        if(getResources().getBoolean(R.bool.show_artifactShare)) {
            // The share menu item appears only when this resource flag is true.
            setHasOptionsMenu(true);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Activity activity = getActivity();
        // Uses the artifact's category as the title, and only when the host is a BaseActivity that
        // offers the custom title font.
        if (mArtifact != null && activity instanceof BaseActivity) {
            ((BaseActivity)activity).setTitleWithFont(mArtifact.getCategory());
        }
    }

    private void showInterstitial() {
        // Each call creates a new interstitial with the interstitial ad unit id from AdUtils.
        interstitial = new PublisherInterstitialAd(getActivity());
        interstitial.setAdUnitId(AdUtils.getAdUnitId(getActivity(), AdUtils.AdUnit.INTERSTITIAL));

        //start ad configuration extras
        Bundle extras = new Bundle();
        // The size comes from a string resource, and "env" is set to "test" only when test ads are
        // turned on in the datastore.
        extras.putString("sz", getString(R.string.interstitial_ad_size));
        final BaseDatastore datastore = BaseDatastore.getInstance(getActivity());
        if (datastore.getTestAdsEnabled()) {
            extras.putString("env", "test");
        }
        // The extras reach the ad network through AdMobExtras network extras instead of custom
        // targeting.
        PublisherAdRequest adRequest = new PublisherAdRequest.Builder()
                .addNetworkExtras(new AdMobExtras(extras))
                .build();
        // end ad configuration extras

        interstitial.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                Log.d("OK", "Failed to Receive Interstitial Ad.");
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                Log.d("OK", "Received Interstitial Ad.");
                // Shows the ad the moment it arrives, unless the fragment has gone meanwhile (left,
                // or rebuilt with a request of its own).
                if (isAdded()) {
                    interstitial.show();
                }
            }
        }); // end of Ad Listener

        // Loading is asynchronous; the ad is shown later from onAdLoaded.
        interstitial.loadAd(adRequest);
    }

    protected Artifact getArtifact() {
        return mArtifact;
    }

    /**
     * Needs a non-null artifact; network availability is stored as the string "true" or "false" as
     * of this call.
     */
    public Hashtable<String, Object> getOmnitureParams() {
        Hashtable<String, Object> omnitureParams = new Hashtable<String, Object>();
        omnitureParams.put("artifactCategory", mArtifact.getCategory());
        omnitureParams.put("artifactTitle", mArtifact.getTitle());
        omnitureParams.put("isNetworkAvail", Boolean.toString(NetworkUtil.isNetworkAvailable(getActivity())));

        return omnitureParams;
    }

    /**
     * Method retrieves the content of artifact that will later be used for sharing
     * @return A string of fetched artifact content
     */
    protected String getShareContent() {

        // If reading throws, the stack trace is printed and the value stays null; when a required
        // object is missing, getArtifactDetailHTML returns "" instead.
        String HTMLcontent = null;
        try {
            HTMLcontent = getArtifactDetailHTML();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Html.fromHtml turns the stripped markup into plain text, so the "- " list markers and br
        // tags added by the stripping become dash-prefixed lines.
        return Html.fromHtml(stripArtifactContentForShare(HTMLcontent)).toString();
    }

    /**
     * Method retrieve the title of artifact that will later be used for sharing
     * @return a string of fetched artifact title
     */

    protected String getShareTitle() {

        // Needs a non-null artifact, as do the other share and analytics getters.
        return mArtifact.getTitle();
    }

    /**
     * Called to have the fragment instantiate its user interface view.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Inflated without attaching; the container only supplies layout parameters.
        mRootView = inflater.inflate(R.layout.artifact_detail, container, false);

        mCheckBox = (CenteredCheckBox) mRootView.findViewById(R.id.artifact_detail_checkbox);
        mCheckBoxContainer = mRootView.findViewById(R.id.artifact_det_check_container);
        mCategory = (TextView) findViewById(R.id.native_ad_detail_category);
        mCheckboxTitle = (TextView) findViewById(R.id.native_ad_detail_title);
        mContentWebView = (WebView) mRootView.findViewById(R.id.native_ad_detail_webview);
        // The settings and client are set before any content loads, so the first page already uses
        // them.
        initWebView();

        // Without an artifact the views stay as the layout defines them: no ads, no content, no
        // titles.
        if (mArtifact != null) {
            setupAds();

            // Get the artifact detail from the assets, if we can find it
            populateWebViewWithArticle();

            // Artifact title?
            mCategory.setText(mArtifact.getTitle());
            // An empty or missing title hides the checkbox title; the category view gets the title
            // text either way.
            if (mArtifact.getTitle() == null || mArtifact.getTitle().equals(""))
            {
                mCheckboxTitle.setVisibility( View.GONE);
            }
            else
            {
                mCheckboxTitle.setText(mArtifact.getTitle());
            }
        }
        return mRootView;
    }


    /**
     * Create and display sharing icon on top of Artifact Detail Screen
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // Added at order 1 in no group and always shown as an action, with the share icon.
        MenuItem shareItem = menu.add(Menu.NONE, R.id.option_share, 1, R.string.menu_share);
        shareItem.setIcon(R.drawable.ic_action_share);
        shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    }

    /**
     * Define what happens on tap, which is sharing the artifact's text
     * via a native sharing intent
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // After sharing, the call still falls through to the superclass result, so the share case
        // does not itself return true.
        if (item.getItemId() == R.id.option_share) {
            Activity activity = getActivity();
            if (activity != null) {
                ShareHelper mShareHelper = new ShareHelper(mBaseDatastore, activity);
                mShareHelper.shareText(getShareTitle(), getShareContent());
            }
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * For checklist artifacts, shows the checkbox with the state stored under the artifact's id
     * and saves every toggle through the application, passing this fragment along. Otherwise it
     * shows the category header when the title is not empty.
     */
    protected void configureCheckbox(CenteredCheckBox checkBox, Artifact artifact) {
        if (artifact != null && artifact.isChecklistArtifact()) {
            // In the shown caller the argument is mArtifact, so the parameter and the field name
            // the same artifact.
            boolean checkedState = mApplication.getChecklistItemState(mArtifact.getId());
            checkBox.setChecked(checkedState);
            // Monitor state toggles, and save checklist state information
            checkBox.setOnCheckedChangeListener(new CenteredCheckBox.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CenteredCheckBox buttonView, boolean isChecked) {
                    mApplication.setChecklistItemState(mArtifact, isChecked, ArtifactDetailFragment.this);
                }
            });
            // The container is only ever made visible here; for other artifacts its visibility is
            // left as the layout sets it.
            mCheckBoxContainer.setVisibility(View.VISIBLE);
        } else if (mArtifact != null) {
            // If the title is not empty, then we show the category
            // as a bold header for the article detail.
            // When we hide the checkbox, we show it here.
            if (!TextUtils.isEmpty(mArtifact.getTitle()))
                mCategory.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Strip details from Artifact content, and return the detail
     *
     * @param content
     * @return Stripped content
     */
    private String stripArtifactContentForShare(String content) {
        String cleanText;

        // Keeps only the text between the article_body tags and turns list items into dashed
        // lines; for example "<h1>T</h1><article_body><li>A</li></article_body>" becomes "-
        // A<br/>". The closing tag must follow the opening one, or substring throws.
        if (content.contains("<article_body>")) {
            cleanText = content.substring(content.indexOf("<article_body>") + "<article_body>".length(), content.indexOf("</article_body")).replaceAll("<li>", "- ").replaceAll("</li>", "<br/>");
        } else {
            cleanText = content;
        }
        return cleanText;
    }


    @Override
    public void onStart() {
        super.onStart();
        // Starts the tracking session here and ends it in onStop, so each visible period is one
        // session.
        TrackingHelper.getInstance().trackStartSession(getActivity());
    }

    @Override
    public void onStop() {
        TrackingHelper.getInstance().trackStopSession(getActivity());
        super.onStop();
    }

    @Override
    public void onPause() {
        // Banner ads are paused, resumed and destroyed together with the fragment's own lifecycle.
        if (headerAd != null)
            headerAd.pause();
        if (footerAd != null)
            footerAd.pause();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        if (headerAd != null)
            headerAd.destroy();
        if (footerAd != null)
            footerAd.destroy();
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();

        if (headerAd != null)
            headerAd.resume();
        if (footerAd != null)
            footerAd.resume();

        // Runs on every resume, so the checkbox state is read again after returning from other
        // screens. Without an artifact it leaves the area as it is.
        configureCheckbox(mCheckBox, mArtifact);

        // After a US ad click has opened the web content activity, the WebView is set up again and
        // the article reloaded, which also runs initWebView against the current network state.
        if(exitedPageToENUSAd){
            initWebView();
            populateWebViewWithArticle();
            exitedPageToENUSAd = false;
        }
    }

    /**
     * Needs a non-null artifact; for example week 20, day 5 gives "Detail Page | Week 20 | Day 5".
     */
    public String getOmniturePageName() {
        Object[] arguments = {mArtifact.getWeeksIn(), mArtifact.getDaysIn()};
        return omnitureFormat.format(arguments);
    }

    public Map<String, String> getFlurryParams() {
        // An anonymous HashMap subclass filled in an instance initializer; the capacity of 1 is
        // only a hint, and the map holds three entries. As an inner class it keeps a reference to
        // this fragment.
        return new HashMap<String, String>(1) {{
            put("artifactId", Long.toString(mArtifact.getId()));
            put("week", Integer.toString(mArtifact.getWeeksIn()));
            put("day", Integer.toString(mArtifact.getDaysIn()));
        }};
    }

    /**
     * JavaScript, automatic window opening and the "demo" interface object are enabled only if the
     * network is available when this runs; offline, both switches are turned off. The custom
     * client is installed in both cases.
     */
    private void initWebView() {
        // Draw the scrollbar over the content at the edge of the view
        mContentWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);

        // Enable JAVA Script of the Web View settings
        WebSettings webSettings = mContentWebView.getSettings();
        if (NetworkUtil.isNetworkAvailable(getActivity())) {
            webSettings.setJavaScriptEnabled(true);
            webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
            javaScriptInterface = new ArtifactDetailJavaScriptInterface();
            mContentWebView.addJavascriptInterface(javaScriptInterface, "demo");
        }
        else {
            webSettings.setJavaScriptEnabled(false);
            webSettings.setJavaScriptCanOpenWindowsAutomatically(false);
        }
        // Sets Artifacts content for the WebView
        mContentWebView.setWebViewClient(new ArtifactWebViewClient());
    }

    /**
     * Intercepts link clicks and ad click resource loads only after the article page has finished,
     * so requests made while the content is still loading are left to the WebView.
     */
    private final class ArtifactWebViewClient extends BcWebView.BcWebViewClient {
        /**
         * False from onPageStarted until onPageFinished for the current page.
         */
        boolean gotPageFinished = false;

        protected ArtifactWebViewClient() {
            super();
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Load errors are only logged, with the failing URL and then the code and description.
            Log.e(LOGTAG, failingUrl);
            Log.e(LOGTAG, errorCode + ": " + description);
        }

        @Override
        public void onLoadResource(WebView view, String pUrl){
            super.onLoadResource(view, pUrl);
            // Requires the US locale, a finished page, and a resource URL that contains the
            // DoubleClick click handler prefix; matching loads are sent to the web content
            // activity instead of being left to the page.
            if (mApplication.getLocaleUtils().isUS() && gotPageFinished && pUrl.contains("http://ad.mo.doubleclick.net/dartproxy/click.handler?destination=")){
                Uri uri = Uri.parse(pUrl);
                String urlScheme = uri.getScheme();
                if ("http".equals(urlScheme) || "https".equals(urlScheme)) {
                    Message msg = new Message();
                    msg.obj = pUrl;
                    msg.what = START_WEBCONTENT_ACTIVITY;
                    handler.sendMessage(msg);
                    // Makes onResume rebuild and reload the article when the user comes back.
                    exitedPageToENUSAd = true;
                }
            }
        }


        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String pUrl) {
            Log.d(LOGTAG, "shouldOverrideUrlLoading(" + view.getOriginalUrl() + ", " + pUrl +
                    "), gotPageFinished == " + gotPageFinished);

            // Only intercept the link if the article page has already
            // loaded.
            if (gotPageFinished) {
                // http and https links are opened in the web content activity.
                Uri uri = Uri.parse(pUrl);
                String urlScheme = uri.getScheme();

                if ("http".equals(urlScheme) || "https".equals(urlScheme)) {
                    // Both branches return true, so the WebView never navigates to an http or
                    // https link itself. Online, the link opens in the web content activity;
                    // offline, a no-connectivity dialog appears. Other schemes, and any click
                    // before the page has finished, return false, and the WebView handles them.
                    if (NetworkUtil.isNetworkAvailable(getActivity()))
                    {
                        Message msg = new Message();
                        msg.obj = pUrl;
                        msg.what = START_WEBCONTENT_ACTIVITY;
                        handler.sendMessage(msg);
                        return true;
                    }
                    else
                    {
                        //display no network connectivity
                        NetworkUtil.showNoConnectivityDialog(
                                getResources().getString(R.string.no_network_connectivity_dialog_title),
                                getResources().getString(R.string.no_network_connectivity_dialog_message),
                                getResources()
                                        .getString(R.string.no_network_connectivity_dialog_button_text),
                                getActivity());
                        return true;
                    }
                }
            }
            return false;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            Log.d(LOGTAG, "onPageStarted(" + view.getOriginalUrl() + ", " + url + ")");
            // Cleared before the superclass runs, so link interception stays off for the new page
            // from its start.
            gotPageFinished = false;
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Set before the activity check, so interception is on even when the rest of the
            // callback is skipped.
            gotPageFinished = true;

            // callback could be invoked after
            // onDestroy() and getActivity() returns null;
            // just abort in this case.
            FragmentActivity activity = getActivity();
            if (null == activity) return;
            super.onPageFinished(view, url);
        }
    }

    private void populateWebViewWithArticle() {
        // Reuses stored content without starting another background read when both the content and
        // its base URL are present.
        if (mCachedContent != null && mCachedContentBaseUrl != null) {
            // The results have already been loaded.  Reuse them.
            populateWebView(mCachedContent, mCachedContentBaseUrl);
            return;
        }

        // Reads and unzips the HTML off the main thread and loads it on the main thread in
        // onPostExecute.
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... voids) {
                String content;
                try {
                    content = getArtifactDetailHTML();
                } catch (IOException ex) {
                    ex.printStackTrace();
                    // A read failure loads an empty page instead of failing.
                    content = "";
                }
                return content;
            }

            @Override
            protected void onPostExecute(String s) {
                // only setup the actual view if the fragment still has it
                if (getView() != null) {
                    // By now the background read has set mCachedContentBaseUrl if it got that far;
                    // otherwise it is null, and loadDataWithBaseURL then uses about:blank as the
                    // base.
                    populateWebView(s, mCachedContentBaseUrl);
                }
            }
        }.execute();

    }

    /**
     * Load content.
     */
    final void populateWebView(String content, String contentBaseUrl) {
        // The base URL resolves relative links and resources in the article, and the asset folder
        // URL is given as the history URL.
        mContentWebView.loadDataWithBaseURL(
                contentBaseUrl,
                content,
                "text/html",
                "UTF-8",
                "file:///android_asset/");
    }

    /**
     * Adds the artifact's stage, ad keywords and position to the given map and returns that same
     * map. For a null artifact it returns a new empty map and leaves the passed defaults unused.
     * For stage 7 and position "1" it adds bcweek=bc20stage-7 and pos=1; a keyword with the same
     * name as an earlier tag overwrites it, and pos is written last.
     */
    private Map<String, String> getArtifactAdTags(Artifact artifact, String pos, Map<String, String> adTags) {
        Map<String, String> ADTagMap;
        if (artifact == null){
            ADTagMap = new HashMap<String, String>(0);
        }
        else
        {
            // Add the artifact's stage and keywords to the ad tags.
            if (artifact.getStageId() > 0)
            {
                adTags.put("bcweek", "bc20stage-" + String.valueOf(artifact.getStageId()));
            }

            final List<Artifact.AdKeywordPair> adTagPairs = artifact.getAdKeywordList();
            if (adTagPairs.size() > 0) {
                for (Artifact.AdKeywordPair adKeywordPair : adTagPairs) {
                    adTags.put(adKeywordPair.getName(), adKeywordPair.getValue());
                }
            }
            if(pos != null && pos.length() > 0){
                adTags.put("pos", pos);
            }
            ADTagMap = adTags;
        }
        return ADTagMap;
    }

    /**
     * Follows application, stage content, host name, base URL, artifact and activity in that
     * order. The first one that is null is reported by name through logNullObjectEvent, and the
     * method returns "". Otherwise it returns the artifact's filtered HTML. It also sets
     * mCachedContentBaseUrl along the way.
     */
    final String getArtifactDetailHTML() throws IOException {
        if ( mApplication != null ) {
            // Unzip the stage's content.
            StageContent<? extends CalendarContainer> sc = mApplication.getStageContent();

            if ( sc != null ) {
                // Determine the host for the particular data set
                String filename;
                String contentBaseHostName = sc.getBaseHostName();

                if ( contentBaseHostName != null ) {
                    mCachedContentBaseUrl = ContentBaseHost.valueOf(contentBaseHostName).getContentBaseHostUrl();
                    if (mCachedContentBaseUrl != null) {
                        // For a host name such as "east" the zip read is "html-east.zip" in the
                        // assets.
                        filename = "html-" + contentBaseHostName + ".zip";
                        if ( mArtifact != null ) {
                            // For artifact id 42 the entry is matched as either "./42.html" or
                            // "42.html", so both naming styles inside the zip are accepted.
                            String entryName = "./" + mArtifact.getId() + ".html";
                            String entryNamealt = entryName.replace("./", "");
                            ZipEntry entry;
                            String content = "";

                            if ( getActivity() != null ) {
                                ZipInputStream zis = new ZipInputStream(getActivity().getAssets().open(filename));

                                // Scans every entry; if more than one matches, the last one wins,
                                // and if none matches, the result is "".
                                while ( (entry = zis.getNextEntry()) != null ) {
                                    if (entryName.equals(entry.getName()) ||
                                            entryNamealt.equals(entry.getName())) {
                                        ByteArrayOutputStream baos = new ByteArrayOutputStream();

                                        byte[] buffer = new byte[1024];

                                        int count;

                                        // Within a ZipInputStream, read returns -1 at the end of
                                        // the current entry, so only this entry's bytes are
                                        // copied.
                                        while ((count = zis.read(buffer)) != -1) {
                                            baos.write(buffer, 0, count);
                                        }

                                        // Decodes with the platform default charset, which on
                                        // Android is UTF-8.
                                        content = new String(baos.toByteArray());
                                    }
                                }

                                return filterArtifactDetailHtml(content);
                            } else {
                                logNullObjectEvent("getActivity()");
                            }
                        } else {
                            logNullObjectEvent("mArtifact");
                        }
                    } else {
                        logNullObjectEvent("mCachedContentBaseUrl");
                    }
                } else {
                    logNullObjectEvent("contentBaseHostName");
                }
            } else {
                logNullObjectEvent("stageContent");
            }
        } else {
            logNullObjectEvent("mApplication");
        }
        return "";
    }

    /**
     * Sends an "ApplicationError" analytics event whose context data holds the name of the missing
     * object under "nullObject".
     */
    private void logNullObjectEvent(String nullObjectName) {
        String eventName = "ApplicationError";
        String contextDataKey = "nullObject";
        final Hashtable<String, Object> ctxtData = new Hashtable<String, Object>();
        ctxtData.put(contextDataKey, nullObjectName);
        TrackingHelper.getInstance().trackOmnitureEvent(eventName, ctxtData, this);
    }

    private String filterArtifactDetailHtml(String html) {
        String newHtml = html;
        // The pattern is compiled on each call; the loop below rewrites one match per pass until
        // none is left.
        Pattern pattern = Pattern.compile(ENTITY_BROKEN_LINK_PATTERN);
        Matcher matcher = pattern.matcher(newHtml);
        while(matcher.find()) {
            // Each replacement rescans the rewritten string from the start with a new matcher,
            // because replaceFirst returns a new string and the old matcher still points at the
            // old one. For example, href="&#8221;a.html&#8221;" becomes href="a.html", and the
            // loop ends once no match is left.
            newHtml = matcher.replaceFirst("href=\"" + matcher.group(1) + "\"");
            matcher = pattern.matcher(newHtml);
        }
        return newHtml;
    }

    private PublisherAdView getAdView(String pos){
        AdSize[] adSizes;
        // Needs a non-null position: the header gets 320x50 or 300x50 banners, and any other value
        // gets one 300x250 size.
        if (pos.equals(HEADER_AD_POS)) {
            adSizes = new AdSize[]{new AdSize(320, 50), new AdSize(300, 50)};
        }
        else
        {
            adSizes = new AdSize[]{new AdSize(300, 250)};
        }
        final PublisherAdView adView = new PublisherAdView(getActivity());
        // Banners use the default ad unit from AdUtils, while the interstitial asks for its own
        // unit type.
        adView.setAdUnitId(AdUtils.getAdUnitId(getActivity()));
        adView.setAdSizes(adSizes);
        return adView;
    }


    /**
     * Ties the container's visibility to the result: visible when an ad loads, gone when the load
     * fails.
     */
    private void addListenerToAd(PublisherAdView adView, final ViewGroup adContainer) {
        adView.setAdListener(new AdListener() {

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                adContainer.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                adContainer.setVisibility(View.GONE);
            }

        });
    }

    /**
     * Clears both containers first, so calling this again does not stack old views, then adds the
     * AdUtils ad label. Each position gets its own ad view, listener and request. The requests are
     * built from default tags fetched separately for header and footer, plus the artifact's tags
     * and that position.
     */
    private void setupAds() {

        // Banner Ad on top of article
        headerAdViewGroup = (ViewGroup) mRootView.findViewById(R.id.artifact_detail_banner_ad);
        headerAdViewGroup.removeAllViews();
        AdUtils.addAdTextToContainer(getActivity(), headerAdViewGroup);
        footerAdViewGroup = (ViewGroup) mRootView.findViewById(R.id.native_ad_detail_footer_ad);
        footerAdViewGroup.removeAllViews();
        AdUtils.addAdTextToContainer(getActivity(), footerAdViewGroup);

        headerAd = getAdView(HEADER_AD_POS);
        addListenerToAd(headerAd, headerAdViewGroup);
        headerAdViewGroup.addView(headerAd);
        PublisherAdRequest headerAdRequest = AdUtils.getAdRequest(getArtifactAdTags(mArtifact, HEADER_AD_POS, AdUtils.getDefaultAdTags(getActivity())));
        headerAd.loadAd(headerAdRequest);

        footerAd = getAdView(FOOTER_AD_POS);
        addListenerToAd(footerAd, footerAdViewGroup);
        footerAdViewGroup.addView(footerAd);
        PublisherAdRequest footerAdRequest = AdUtils.getAdRequest(getArtifactAdTags(mArtifact, FOOTER_AD_POS, AdUtils.getDefaultAdTags(getActivity())));
        footerAd.loadAd(footerAdRequest);
    }

    /**
     * Created in initWebView only while the network is available, and exposed to page scripts as
     * "demo".
     */
    ArtifactDetailJavaScriptInterface javaScriptInterface;




    /**
     * The object given to the WebView as its "demo" JavaScript interface; it also implements
     * AdCollector.AdListener.
     */
    public class ArtifactDetailJavaScriptInterface implements AdCollector.AdListener {

        public void loadAd(String AdId, String Ad) {
            String modifiedAd = Ad;
            if (modifiedAd.contains("document.write(") ) {
                modifiedAd.replace("document.write('","").replace("');", "");
            }
        }

        @Override
        public void onAdReady(Map.Entry<String, String> ad) {
        }
    }
}
