/*
 * Shows one week of fetal-development content in a fullscreen WebView and lets the user step to
 * neighbouring weeks with the up/down buttons, the D-pad left/right keys or horizontal flings.
 * onCreate resolves the artifact from the intent's artifactId, seeds weeksInPregnancy from it and
 * renders that week. Every navigation path goes through loadDeltaWeekData, which shifts the shared
 * week field and rolls it back if no content exists for the new week. loadData wraps the raw HTML
 * resource for the week in a string-resource template and hands the result to the WebView, and the
 * same week field feeds the analytics page-name and parameter methods.
 */
package com.fenvetix.calendarapp.app;

import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.fenvetix.app.TrackPageView;
import com.fenvetix.calendarapp.R;
import com.fenvetix.calendarapp.common.Artifact;

import java.io.IOException;
import java.io.InputStream;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Map;

@TrackPageView(flurryPage = "fetalDevView", omniture = true)
public class ImageArtifactDetailActivity extends BaseActivity {

    final static String OMNITURE_PAGENAME_PATTERN = "Fetal Dev Pages | Week {0,number,integer}";

    /**
     * Fling thresholds checked in onFling: distances are in pixels, as MotionEvent coordinates
     * are, and the velocity is in pixels per second, as GestureDetector reports it.
     */
    private static final int SWIPE_MIN_DISTANCE = 120;
    private static final int SWIPE_MAX_OFF_PATH = 250;
    private static final int SWIPE_THRESHOLD_VELOCITY = 200;

    WebView imageArtifactDetailView;
    GestureDetector gestureDetector;
    View.OnTouchListener gestureListener;
    TextView titleTV;
    /**
     * Week currently displayed. onCreate seeds it from the artifact, and after that it changes
     * only through loadDeltaWeekData, so it always names a week whose content last loaded
     * successfully.
     */
    int weeksInPregnancy;

    ImageButton upBTN;
    ImageButton downBTN;
    /**
     * Shared by all instances and built once from the pattern above, so week 12 formats as "Fetal
     * Dev Pages | Week 12".
     */
    static MessageFormat omnitureFormat = new MessageFormat(
            OMNITURE_PAGENAME_PATTERN);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Fullscreen window without a title bar
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Both window changes come before setContentView further down, because Android rejects
        // requestWindowFeature once content has been set.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setFormat(PixelFormat.RGBA_8888);

        // Look up the artifact; finish if it is missing or not an image
        long artifactId = getIntent().getLongExtra("artifactId", -1);
        BaseApplication app = ((BaseApplication) getApplication());
        Artifact artifact = app.getArtifact(artifactId);
        if (artifact == null) {
            Log.e("CalendarApp", "no mArtifact for id " + artifactId);
            finish();
        } else if (4 != artifact.artifactType) {
            Log.e("CalendarApp", "mArtifact not an image");
            finish();
        } else {

            setContentView(R.layout.image_artifact_detail);
            imageArtifactDetailView = (WebView) findViewById(R.id.image_artifact_detail_webview);

            //Change the web settings.
            WebSettings webSettings = imageArtifactDetailView.getSettings();
            // JavaScript is enabled for the HTML page that loadData assembles from the template
            // and the weekly resource.
            webSettings.setJavaScriptEnabled(true);
            weeksInPregnancy = artifact.getWeeksIn();
            if (false == loadData()) {
                finish();
            }

            setupSwipe();

            upBTN = (ImageButton) findViewById(R.id.BTNimage_artifact_detail_up);
            downBTN = (ImageButton) findViewById(R.id.BTNimage_artifact_detail_down);

            // The locale is read once and captured as final by both click listeners, so later
            // locale changes do not affect the button rules while this activity lives.
            CalendarApp calendarApp = (CalendarApp) getApplication();
            final Locale locale = calendarApp.getLocaleUtils().getAppLocale();

            // Moves back one week, then recomputes both button states. They are computed from
            // weeksInPregnancy after loadDeltaWeekData may have rolled it back, so they match the
            // week actually shown. Example for a non-German locale: at week 3 a tap loads week 2,
            // and since 3 > 2 the up button is greyed out and made unclickable.
            upBTN.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadDeltaWeekData(-1);
                    // German locales disable the up button below week 5 and other locales below
                    // week 3. For example, at week 4 it is disabled in German but enabled
                    // otherwise.
                    if (locale.getLanguage().equals(Locale.GERMAN.getLanguage())) {
                        if (5 > weeksInPregnancy) {
                            upBTN.setImageDrawable(getResources().getDrawable(R.drawable.btn_arrow_up_tap));//disabled
                            upBTN.setClickable(false);
                        } else {
                            upBTN.setImageDrawable(getResources().getDrawable(R.drawable.artifact_button_up));
                            upBTN.setClickable(true);
                        }
                    } else {
                        if (3 > weeksInPregnancy) {
                            upBTN.setImageDrawable(getResources().getDrawable(R.drawable.btn_arrow_up_tap));//disabled
                            upBTN.setClickable(false);
                        } else {
                            upBTN.setImageDrawable(getResources().getDrawable(R.drawable.artifact_button_up));
                            upBTN.setClickable(true);
                        }
                    }

                    // The down button is disabled once the week exceeds 40, so it goes dead on
                    // reaching week 41.
                    if (40 < weeksInPregnancy) {
                        downBTN.setImageDrawable(getResources().getDrawable(R.drawable.btn_arrow_down_tap));
                        downBTN.setClickable(false);
                    } else {
                        downBTN.setImageDrawable(getResources().getDrawable(R.drawable.artifact_button_down));
                        downBTN.setClickable(true);
                    }

                }
            });

            // Moves forward one week and applies the same up and down rules as the up listener, so
            // moving forward away from the low limit re-enables the up button.
            downBTN.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadDeltaWeekData(1);
                    if (locale.getLanguage().equals(Locale.GERMAN.getLanguage())) {
                        if (5 > weeksInPregnancy) {
                            upBTN.setImageDrawable(getResources().getDrawable(R.drawable.btn_arrow_up_tap));//disabled
                            upBTN.setClickable(false);
                        } else {
                            upBTN.setImageDrawable(getResources().getDrawable(R.drawable.artifact_button_up));
                            upBTN.setClickable(true);
                        }
                    } else {
                        if (3 > weeksInPregnancy) {
                            upBTN.setImageDrawable(getResources().getDrawable(R.drawable.btn_arrow_up_tap));//disabled
                            upBTN.setClickable(false);
                        } else {
                            upBTN.setImageDrawable(getResources().getDrawable(R.drawable.artifact_button_up));
                            upBTN.setClickable(true);
                        }
                    }

                    if (40 < weeksInPregnancy) {
                        downBTN.setImageDrawable(getResources().getDrawable(R.drawable.btn_arrow_down_tap));
                        downBTN.setClickable(false);
                    } else {
                        downBTN.setImageDrawable(getResources().getDrawable(R.drawable.artifact_button_down));
                        downBTN.setClickable(true);
                    }
                }
            });

            // Sets the starting button states for the week taken from the artifact, using the same
            // thresholds as the two listeners.
            if (locale.getLanguage().equals(Locale.GERMAN.getLanguage())) {
                if (5 > weeksInPregnancy) {
                    upBTN.setImageDrawable(getResources().getDrawable(R.drawable.btn_arrow_up_tap));//disabled
                    upBTN.setClickable(false);
                } else {
                    upBTN.setImageDrawable(getResources().getDrawable(R.drawable.artifact_button_up));
                    upBTN.setClickable(true);
                }
            } else {
                if (3 > weeksInPregnancy) {
                    upBTN.setImageDrawable(getResources().getDrawable(R.drawable.btn_arrow_up_tap));//disabled
                    upBTN.setClickable(false);
                } else {
                    upBTN.setImageDrawable(getResources().getDrawable(R.drawable.artifact_button_up));
                    upBTN.setClickable(true);
                }
            }

            if (40 < weeksInPregnancy) {
                downBTN.setImageDrawable(getResources().getDrawable(R.drawable.btn_arrow_down_tap));
                downBTN.setClickable(false);
            } else {
                downBTN.setImageDrawable(getResources().getDrawable(R.drawable.artifact_button_down));
                downBTN.setClickable(true);
            }

            titleTV = (TextView) findViewById(R.id.TVimage_artifact_title);

        }
    }

    /**
     * Returns true only when non-empty content was found and handed to the WebView. A read error
     * or a missing or empty resource leaves the current page untouched and returns false, which
     * callers use to finish or to roll the week back.
     */
    boolean loadData() {
        boolean loadWasSuccessful = false;
        String data = null;
        try {

            data = getDevelopmentData();
        } catch (IOException e) {

            Log.e("CalendarApp", e.getMessage());
            // The IOException is logged and treated like missing content.
            return loadWasSuccessful;
        }

        if (data != null && data.length() != 0) {
            Resources res = this.getResources();
            String viewport = res.getString(R.string.fetaldev_webview_viewport);
            String devphotosText = res.getString(R.string.fetaldev_webview_devphotos_text, weeksInPregnancy);
            // The template receives the viewport string, the raw weekly HTML and the photo caption
            // formatted with the week number, in that order.
            String content = res.getString(R.string.fetaldev_webview_content_data,
                    viewport, data, devphotosText);
            // With a null base URL the page has no origin to resolve relative links against.
            imageArtifactDetailView.loadDataWithBaseURL(null, content, "text/html", "utf-8", null);
            loadWasSuccessful = true;
        }

        return loadWasSuccessful;
    }

    /**
     * Looks up a raw resource named after the week, for example "fetaldev_week12" for week 12.
     * getIdentifier returns 0 when no such resource exists, and the method then returns null
     * rather than throwing.
     */
    private String getDevelopmentData() throws IOException {
        int resId;
        Resources res = getResources();
        StringBuilder resName = new StringBuilder();
        resName.append("fetaldev_week").append(weeksInPregnancy);
        resId = res.getIdentifier(resName.toString(), "raw", getPackageName());

        String data = null;
        if (0 != resId) {
            InputStream inputStream = getResources().openRawResource(resId);

            assert (null != inputStream);
            // The buffer is sized from available(), filled with a single read, and decoded with
            // the platform default charset.
            int size = inputStream.available();

            byte[] buffer = new byte[size];
            inputStream.read(buffer);
            inputStream.close();
            data = new String(buffer);
        }

        return data;
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    /**
     * Formats the current week into the shared page-name pattern.
     */
    public String getOmniturePageName() {
        Object[] arguments = {weeksInPregnancy,};
        return omnitureFormat.format(arguments);
    }

    /**
     * Holds a single entry whose value is the string "true" or "false" for current network
     * availability.
     */
    public Hashtable<String, Object> getOmnitureParams() {
        Hashtable<String, Object> params = new Hashtable<String, Object>();
        params.put("isNetworkAvail", Boolean.toString(NetworkUtil
                .isNetworkAvailable(this)));
        return params;
    }

    /**
     * Returns a one-entry map from "week" to the current week as text, for example "12".
     */
    public Map<String, String> getFlurryParams() {
        return new HashMap<String, String>(1) {{
            put("week", Integer.toString(weeksInPregnancy));
        }};
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // D-pad left goes to the previous week and right to the next; the key is always passed on
        // to the superclass as well.
        if (KeyEvent.KEYCODE_DPAD_LEFT == keyCode) {
            loadDeltaWeekData(-1);
        }

        if (KeyEvent.KEYCODE_DPAD_RIGHT == keyCode) {
            loadDeltaWeekData(1);
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Optimistically applies the delta and reverts it if loading fails. For example, at week 40
     * with no fetaldev_week41 resource, +1 makes the week 41, loadData returns false, and the week
     * goes back to 40 with the page unchanged.
     */
    void loadDeltaWeekData(int weekDelta) {
        weeksInPregnancy += weekDelta;
        if (false == loadData()) {
            weeksInPregnancy -= weekDelta;
        }
    }

    /**
     * The same detector serves touches on the WebView, through this listener, and touches on the
     * activity, through onTouchEvent.
     */
    void setupSwipe() {
        gestureDetector = new GestureDetector(new ImageDetailGestureDetector());
        gestureListener = new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                return gestureDetector.onTouchEvent(event);
            }
        };
        imageArtifactDetailView.setOnTouchListener(gestureListener);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Reports the event as handled only when the detector consumed it.
        if (gestureDetector.onTouchEvent(event)) {
            return true;
        } else {
            return false;
        }
    }

    class ImageDetailGestureDetector extends
            GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                               float velocityY) {
            try {
                // Flings that drift more than 250 px vertically are ignored. Otherwise a
                // right-to-left move advances a week and a left-to-right move goes back. For
                // example, x from 400 to 200 at -800 px/s gives a 200 px move, more than 120, at
                // speed 800, more than 200, so the next week loads.
                if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH)
                    return false;
                // right to left swipe
                if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE
                        && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                    loadDeltaWeekData(1);
                } else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE
                        && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                    loadDeltaWeekData(-1);
                }

            } catch (Exception e) {
            }
            // Exceptions are swallowed and the method always returns false, so a fling is never
            // reported as consumed.
            return false;
        }
    }
}
