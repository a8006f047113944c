/*
 * Shows a web page whose url arrives in the EXTRA_URL intent extra, adding the referral parameter
 * from TrackingHelper.configureReferral and extending the user agent before loading it. A
 * JavaScript bridge passes photo upload requests from the page to ImageUploadWebviewActivity, and
 * onActivityResult returns the outcome to the page through javascript: urls. Links the web view
 * client does not keep are posted to ActionViewHandler, which opens them in another app with
 * ACTION_VIEW. The back key walks the page history first, and WebChromeClient progress and title
 * updates drive the window's progress bar and title.
 */
package com.fenvetix.calendarapp.app;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.fenvetix.app.OkDialog;
import com.fenvetix.app.TrackPageView;
import com.fenvetix.app.model.ImageUploadReceipt;
import com.fenvetix.app.widget.ImageUploadWebviewActivity;
import com.fenvetix.calendarapp.R;
import com.fenvetix.calendarapp.app.view.BcWebView;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * TrackingHelper.trackOmnitureEvent reads this annotation when the activity is passed as
 * trackingClz, and takes the page name from it through AutoTrackHelper.
 */
@TrackPageView(flurryPage = "webPage", omniture = true)
public class WebContentActivity extends BaseActivity {

    /**
     * EXTRA_URL holds the page to open; the value under EXTRA_TRACKING_PAGE_NAME is what
     * getOmniturePageName returns.
     */
    public static final String EXTRA_URL = "url";

    public static final String EXTRA_TRACKING_PAGE_NAME = "extra_tracking_page_name";

    /**
     * START_EXTERNAL_INTENT is a Handler message code and UPLOAD_FROM_NATIVE_WTF a
     * startActivityForResult request code, so the two live in separate spaces.
     */
    private static final int START_EXTERNAL_INTENT = 1;
    private static final int UPLOAD_FROM_NATIVE_WTF = 3;

    private BcWebView contentWebview;
    private ActionViewHandler handler;
    /**
     * The url after referral configuration; getFlurryParams also reports it to Flurry.
     */
    private String url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Window features must be requested before setContentView, or Android throws; the progress
        // bar runs from 0 to 10000 and starts empty here.
        requestWindowFeature(Window.FEATURE_PROGRESS);
        getWindow().setFormat(PixelFormat.RGBA_8888);
        setProgress(0);
        setProgressBarVisibility(true);

        this.url = getIntent().getStringExtra(EXTRA_URL);

        setContentView(R.layout.web_content);

        this.handler = new ActionViewHandler(new WeakReference<WebContentActivity>(this));

        if (url != null) {
            // This adds the scid tracking parameter to FenveTix links before loading them.
            url = TrackingHelper.configureReferral(this, url);
        }

        // Stays as the title until onReceivedTitle replaces it with the page's own title.
        setTitle(url);  // temp title

        contentWebview = (BcWebView) findViewById(R.id.webcontent_view);

        // Set before loadUrl, so the first request already carries the extended agent. Each call
        // appends again, which is why it runs once per web view.
        setUserAgent(contentWebview);

        // onReceipt starts the native upload screen with the receipt and expects a result under
        // UPLOAD_FROM_NATIVE_WTF. SINGLE_TOP reuses an upload activity already on top instead of
        // stacking another. onError only shows a dialog.
        ImageUploadWebviewActivity.ReceiptWebviewJsBridge bridge = new ImageUploadWebviewActivity.ReceiptWebviewJsBridge(this, contentWebview, new ImageUploadWebviewActivity.WebviewReceiptHandler() {
            @Override
            public void onReceipt(String uploadUrl, String receiptExtra) {
                Intent wtfUploadIntent = new Intent(WebContentActivity.this, ImageUploadWebviewActivity.class);
                ImageUploadReceipt receipt = new ImageUploadReceipt(uploadUrl, receiptExtra);
                wtfUploadIntent.putExtra("extra_receipt", receipt);
                wtfUploadIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivityForResult(wtfUploadIntent, UPLOAD_FROM_NATIVE_WTF);
            }

            @Override
            public void onError(String message) {
                Dialog d = OkDialog.newDialog(WebContentActivity.this,
                        "Photo upload failed, please try again later.",
                        null);
                d.show();
            }
        });

        setupWebView(contentWebview);

        contentWebview.loadUrl(url);
    }

    private void setUserAgent(BcWebView contentWebview) {
        String currentUa = contentWebview.getSettings().getUserAgentString();
        String newUa = currentUa + " FenveTix App BcNativePhotoUpload";
        contentWebview.getSettings().setUserAgentString(newUa);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent receiptData) {
        // Only the upload request is handled; other request codes are ignored.
        if (UPLOAD_FROM_NATIVE_WTF == requestCode) {
            handleCommunityWtfUpload(requestCode, resultCode, receiptData);
        }
    }

    /**
     * Handles three upload outcomes. OK posts the server response into the page, and CANCELED
     * calls the page's cancel function. RESULT_FAILED shows an error dialog with the failure
     * extra, or with the photo_upload_failed string when that extra or all extras are missing. Any
     * other result code does nothing.
     */
    private void handleCommunityWtfUpload(int requestCode, int resultCode, Intent data) {
        if (Activity.RESULT_OK == resultCode) {
            String response = data.getStringExtra("upload_response");
            postNativeImageUploadResponseToWeb(response);
        } else if (Activity.RESULT_CANCELED == resultCode) {
            postNativeImageUploadCancelledToWeb();
        } else if (ImageUploadWebviewActivity.RESULT_FAILED == resultCode) {
            String message = null;
            if( data.getExtras() != null ){
                message = data.getExtras().getString(
                        "com.fenvetix.app.widget.ImageUploadWebviewActivity.FAILURE_MESSAGE_EXTRA",
                        getString(R.string.photo_upload_failed));
            } else {
                message = getString(R.string.photo_upload_failed);
            }
            Dialog d = OkDialog.newErrorDialog(this, message, null);
            d.show();
        }
    }

    private void postNativeImageUploadResponseToWeb(final String response) {
        Log.d("upload response", response);
        try {
            // The response is escaped for the JavaScript string literal and then URL-encoded, so
            // quotes in it cannot break out of the literal after the WebView decodes the url.
            contentWebview.loadUrl("javascript:androidNativeUploadInsertResponse('" + URLEncoder.encode(escapeForJsString(response), "UTF-8") + "');");
        } catch (UnsupportedEncodingException e) {
        }
    }

    private static String escapeForJsString(String s) {
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '\\' || c == '\'' || c == '"') {
                sb.append('\\').append(c);
            } else if (c < 0x20 || c == '\u2028' || c == '\u2029') {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    private void postNativeImageUploadCancelledToWeb() {
        try {
            // Calls the page's androidNativeUploadCancelled function; any exception is swallowed
            // so the activity keeps running.
            contentWebview.loadUrl("javascript:androidNativeUploadCancelled();");
        } catch (Exception e) {
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Adds a single refresh item; returning true lets the menu show.
        MenuItem item = menu.add(0, R.id.option_refresh, 0, R.string.menu_refresh);
        item.setIcon(android.R.drawable.ic_menu_rotate);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Refresh reloads the current page and consumes the event. The home button finishes the
        // activity and is also passed on, and every other item goes to the base class.
        boolean retVal = true;
        if (item.getItemId() == R.id.option_refresh) {
            contentWebview.reload();
        } else {
            if (item.getItemId() == android.R.id.home) {
                finish();
            }
            retVal = super.onOptionsItemSelected(item);
        }
        return retVal;
    }

    //
    // Tracking Implementation
    //

    public String getOmniturePageName() {
        // Null when the starting intent did not set EXTRA_TRACKING_PAGE_NAME.
        return this.getIntent().getStringExtra(EXTRA_TRACKING_PAGE_NAME);
    }

    public Map<String, String> getFlurryParams() {
        // One entry holding the current url, which is null if none was passed.
        Map<String, String> m = new HashMap<String, String>(1) {{
            put("url", url);
        }};
        return m;
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first steps through the web view's history; only when there is none does the
        // default key handling run.
        boolean retVal = true;
        if ((keyCode == KeyEvent.KEYCODE_BACK) && contentWebview.canGoBack()) {
            contentWebview.goBack();
        } else {
            retVal = super.onKeyDown(keyCode, event);
        }
        return retVal;
    }

    private void setupWebView(BcWebView webView) {

        webView.getSettings().setBuiltInZoomControls(true);

        webView.setWebViewClient(new BcWebView.BcWebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description,
            String failingUrl) {
                Log.e("BaseApplication", failingUrl);
                Log.e("BaseApplication", errorCode + ": " + description);
            }
            
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // A non-null url always returns true, so the web view does not navigate to it on
                // its own. When the base client does not claim the url, it goes to
                // ActionViewHandler to be opened in another app. A null url is left to the web
                // view.
                boolean retVal = true; // Assume it's claimed

                Log.v("BaseApplication", "shouldOverrideUrlLoading(" + view.getOriginalUrl() + ", " + url + ")");

                if (url == null) {
                    retVal = false;
                } else if (!super.shouldOverrideUrlLoading(view, url)) {
                    Uri reportUri = Uri.parse(url);
                    // The Uri travels in message.obj and is cast back in handleMessage.
                    Message message = new Message();
                    message.obj = reportUri;
                    message.what = START_EXTERNAL_INTENT;
                    handler.sendMessage(message);
                }
                return retVal;
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // WebChromeClient reports 0 to 100 while window progress runs 0 to 10000, so 45
                // percent becomes 4500.
                WebContentActivity.this.getWindow().setFeatureInt(Window.FEATURE_PROGRESS, newProgress * 100);
            }

            @Override
            public void onReceivedTitle(WebView view, String newTitle) {
                setTitle(newTitle);
            }

        });
    }


    /**
     * Static and holding only a WeakReference, so queued messages do not keep a finished activity
     * reachable.
     */
    static final class ActionViewHandler extends Handler {

        private WeakReference<WebContentActivity> activityWeakReference;

        public ActionViewHandler(WeakReference<WebContentActivity> context) {
            this.activityWeakReference = context;
        }

        @Override
        public void handleMessage(Message message) {
            if (START_EXTERNAL_INTENT == message.what) {

                // ACTION_VIEW lets the system choose an app for the Uri; when none can handle it,
                // the ActivityNotFoundException is logged rather than crashing the app.
                Intent i = new Intent(android.content.Intent.ACTION_VIEW, (Uri) message.obj);

                try {
                    if (activityWeakReference != null) {
                        activityWeakReference.get().startActivity(i);
                    }
                } catch (ActivityNotFoundException anfe) {
                    Log.e("BaseApplication", message.obj.toString() + ": " + anfe.getMessage());
                }
            }
        }
    }
}
