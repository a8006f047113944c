/*
 * Plays an artifact's Brightcove video inside a WebView page rather than a native player, with the
 * screen fixed to landscape. onCreate resolves the artifact from the "artifactId" extra, turns a
 * numeric videoInfo into videoId, and loads the player page template. The page reads the video id,
 * player id, player key and ad URL back through the "activityProxy" JavaScript bridge; when
 * loading finishes, the player is started by script. Fullscreen video requested by the page goes
 * to VideoWebChromeClient, which swaps the layout for the page's custom view and restores it on
 * completion, error, hide or Back.
 */
package com.fenvetix.calendarapp.app;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.Toast;
import android.widget.VideoView;

import com.fenvetix.app.widget.FullscreenProgressDialog;
import com.fenvetix.calendarapp.R;
import com.fenvetix.calendarapp.common.Artifact;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class BcPlayerActivity extends BaseActivity {
    public static final String LOGTAG = BcPlayerActivity.class.getName();
    private BaseApplication application;
    private List<Artifact> videoArtifacts;
    private VideoWebChromeClient mVideoWebChromeClient;
    private WebView mWebView;
    /**
     * Numeric form of the artifact's videoInfo; it stays 0 unless loadVideo parses it, and it is
     * the key for the ad URL lookup.
     */
    private long videoId;
    private FullscreenProgressDialog spinner;
    private Artifact mArtifact;
    private Resources res;
    private AdJavaScriptInterface mJavaScriptInterface;

    /**
     * Exposed to page scripts as "activityProxy"; its methods are called from the page's
     * JavaScript on a WebView thread, not the UI thread.
     */
    public class JavaScriptActivityFinishInterface {
        @JavascriptInterface
        public void finish() {
            BcPlayerActivity.this.finish();
        }

        /**
         * These two only log; they neither show nor hide the activity's spinner dialog.
         */
        @JavascriptInterface
        public void showSpinner() {
            Log.d(LOGTAG, "showing progress indicator");
        }

        @JavascriptInterface
        public void hideSpinner() {
            Log.d(LOGTAG, "hiding progress indicator");
        }

        @JavascriptInterface
        public String getVideoId() {
            return mArtifact.getVideoInfo();
        }

        @JavascriptInterface
        public String getPlayerId() {
            return getString(ThemeConfig.getInstance().string.bc_player_id);
        }

        @JavascriptInterface
        public String getPlayerKey() {
            return getString(ThemeConfig.getInstance().string.bc_player_key);
        }

        /**
         * Returns the ad URL mapped to videoId, or null when none is configured.
         */
        @JavascriptInterface
        public String getAdServerUrl() {
            return getVideoAdUrl(videoId);
        }
    }

    public Artifact getArtifact() {
        return mArtifact;
    }

    /**
     * Pushes an ad into the page by calling its loadAd script function with the ad id and
     * contents.
     */
    public class AdJavaScriptInterface implements AdCollector.AdListener {
        public void loadAd(String adId, String adContents) {
            // Arguments are quoted as JS string literals so their content cannot break out of the call
            mWebView.loadUrl("javascript:loadAd(" + JSONObject.quote(adId) + "," + JSONObject.quote(adContents) + ")");
        }

        @Override
        public void onAdReady(Map.Entry<String, String> ad) {
            loadAd(ad.getKey(), ad.getValue());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bcplayer);

        res = getResources();
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        long artifactId = getIntent().getLongExtra("artifactId", -1);

        application = (BaseApplication) getApplication();
        videoArtifacts = application.getVideoArtifacts();

        mVideoWebChromeClient = new VideoWebChromeClient();

        mWebView = (WebView) findViewById(R.id.player);
        mWebView.getSettings().setJavaScriptEnabled(true);
        // JavaScript is enabled before the page loads, so the bridge and the startBrightCove call
        // can run.
        mWebView.addJavascriptInterface(new JavaScriptActivityFinishInterface(), "activityProxy");

        mWebView.setWebChromeClient(mVideoWebChromeClient);

        mWebView.setWebViewClient(new WebViewClient() {
            // Once the page has loaded, the two scripts run in this order: startBrightCove, then
            // modVP.play.
            public void onPageFinished(WebView view, String url) {
                Map<String, String> adsMap = new HashMap<>();

                adsMap.put("video_ad1", getString(R.string.video_ad));
                mWebView.loadUrl("javascript:startBrightCove();");
                mWebView.loadUrl("javascript:modVP.play()");
                super.onPageFinished(view, url);
            }

            // Every link the page follows opens in WebContentActivity, with the url as an extra;
            // returning true keeps the WebView on the player page.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Intent intent = new Intent(getBaseContext(), WebContentActivity.class);
                intent.putExtra("url", url);
                startActivity(intent);
                return true;
            }
        });

        // Runs last, after the WebView and its clients are configured, because it loads the page.
        loadVideo(artifactId);
    }

    public void onDestroy() {
        super.onDestroy();
        spinner = null;
    }

    /**
     * An unknown id or a missing videoInfo shows a toast and finishes without loading the page or
     * tracking the view.
     */
    private void loadVideo(long artifactId) {
        mArtifact = application.getArtifact(artifactId);
        if (mArtifact == null) {
            Toast.makeText(this, "Unknown artifact: " + artifactId, Toast.LENGTH_LONG).show();
            finish();
        } else if (mArtifact.getVideoInfo() == null) {
            Toast.makeText(this, "Artifact #" + artifactId + " missing videoInfo", Toast.LENGTH_LONG).show();
            finish();
        } else {
            // Only a videoInfo without "http" is parsed as a number, so "12345" sets videoId to
            // 12345; a value that does not parse is ignored, and videoId keeps its previous value.
            if (mArtifact.getVideoInfo() != null && !mArtifact.getVideoInfo().contains("http")) {
                try {
                    videoId = Long.parseLong(mArtifact.getVideoInfo());
                } catch (Exception e) {
                }
            }
            try {
                mWebView.loadUrl(getString(R.string.bc_player_html_template_url));
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The view is reported once per loaded video, through the subclass's trackView.
            trackView(mArtifact);
        }
    }

    /**
     * Reports the view of the video; the app's player says how.
     */
    protected void trackView(Artifact artifact) {
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // WebView.onResume and onPause are called by reflection; any failure is only printed,
            // and the lifecycle call still completes.
            Class.forName("android.webkit.WebView").getMethod("onResume", (Class[]) null).invoke(mWebView,
                (Object[]) null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Any open dialog is dismissed first, so at most one spinner is shown at a time.
     */
    public void showSpinner() {
        if (spinner != null) {
            spinner.dismiss();
            spinner = null;
        }
        spinner = new FullscreenProgressDialog(this, getString(R.string.loading_wait));
        spinner.show();
    }

    public void hideSpinner() {
        if (spinner != null) {
            spinner.hide();
            spinner = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            Class.forName("android.webkit.WebView").getMethod("onPause", (Class[]) null).invoke(mWebView,
                (Object[]) null);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (spinner != null) {
            spinner.dismiss();
            spinner = null;
        }
    }

    class VideoWebChromeClient extends WebChromeClient implements MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener {
        /**
         * Looked up when the client is created in onCreate, after setContentView, so it finds the
         * player layout.
         */
        private View mContentView = findViewById(R.id.bcplayer);

        private FrameLayout mCustomView;

        private VideoView mCustomVideoView;

        private CustomViewCallback mCustomViewCallback;

        private boolean hasVideoPlayer = false;

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            super.onShowCustomView(view, callback);
            // Only one custom view is shown at a time; a second request is answered at once as
            // already hidden.
            if (mCustomView != null) {
                callback.onCustomViewHidden();
                return;
            }
            mCustomView = (FrameLayout) view;
            mCustomViewCallback = callback;
            // Only a focused VideoView child takes over the screen: it replaces the layout, gets
            // this client as its completion and error listener, and starts playing. Any other
            // custom view is only recorded.
            if (mCustomView.getFocusedChild() instanceof VideoView) {
                hasVideoPlayer = true;
                mCustomVideoView = (VideoView) mCustomView.getFocusedChild();
                mContentView.setVisibility(View.GONE);
                mCustomView.setVisibility(View.VISIBLE);
                setContentView(mCustomView);
                mCustomVideoView.setOnCompletionListener(this);
                mCustomVideoView.setOnErrorListener(this);
                mCustomVideoView.start();
            } else {
                hasVideoPlayer = false;
            }
        }

        /**
         * Returns to the page layout. It stops and removes the fullscreen video, tells the WebView
         * its custom view is gone, reattaches the player layout if onShowCustomView replaced it,
         * and clears all fullscreen state. With no custom video shown, only the layout is restored
         * and the state cleared.
         */
        public void reset() {
            if (mCustomVideoView != null) {
                mCustomVideoView.stopPlayback();
                mCustomView.removeView(mCustomVideoView);
                mCustomView.setVisibility(View.GONE);
                mCustomViewCallback.onCustomViewHidden();
            }
            if (mContentView != null) {
                if (mContentView.getParent() == null) {
                    setContentView(mContentView);
                }
                mContentView.setVisibility(View.VISIBLE);
            }
            mCustomView = null;
            mCustomVideoView = null;
            mCustomViewCallback = null;

            hasVideoPlayer = false;
        }

        public boolean hasVideoPlayer() {
            return hasVideoPlayer;
        }

        @Override
        public void onHideCustomView() {
            reset();
        }

        @Override
        public void onCompletion(MediaPlayer mp) {
            reset();
        }

        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            reset();
            return true;
        }

        @Override
        public void onConsoleMessage(String message, int lineNumber, String sourceID) {
            super.onConsoleMessage(message, lineNumber, sourceID);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first leaves any fullscreen video, then falls through to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && mVideoWebChromeClient != null) {
            mVideoWebChromeClient.reset();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Scans the configured pairs in order and returns the url of the first pair whose trimmed id
     * equals videoId; for videoId 42 and the entry "42,u" the result is "u". Null means no pair
     * matched.
     */
    private String getVideoAdUrl(Long videoId) {
        // Map of video ids to ad urls, defined per app as "videoId,adUrl" entries
        final String[] artifactVideoInfoToVideoUrl = res.getStringArray(ThemeConfig.getInstance().array.video_urls);

        for (final String artifactVideoInfoToVideoUrlEntry : artifactVideoInfoToVideoUrl) {
            String[] artifactVideoInfoToVideoUrlMap = artifactVideoInfoToVideoUrlEntry.split(",");
            String artifactVideoInfo = artifactVideoInfoToVideoUrlMap[0];
            String videoUrl = artifactVideoInfoToVideoUrlMap[1];

            if (videoId == Long.parseLong(artifactVideoInfo.trim())) {
                return videoUrl;
            }
        }

        // No mapped url for this video.
        return null;
    }

}
