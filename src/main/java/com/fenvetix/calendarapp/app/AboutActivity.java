package com.fenvetix.calendarapp.app;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvetix.app.TrackPageView;
import com.fenvetix.app.service.Logout;
import com.fenvetix.calendarapp.R;
import com.fenvetix.calendarapp.util.CalendarHelper;

import java.util.Timer;
import java.util.TimerTask;

/**
 * About
 * Shows the app version and copyright; repeated taps on the version open debug options.
 */

@TrackPageView(flurryPage = "aboutPage", omniturePage = "About Us")
public class AboutActivity extends BaseActivity {

    /**
     * Read and written both by the touch listener on the UI thread and by the timer task on the
     * Timer's own thread.
     */
    int mTapNumber = 0;
    /**
     * Stays null until the first tap; after that it is non-null, which changes how the count
     * starts.
     */
    Timer mTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ThemeConfig theme = ThemeConfig.getInstance();
        setContentView(theme.layout.about);

        // The version text is HTML, so it is passed through Html.fromHtml before it is shown.
        String versionBuildInfo =
                ResourceHelper.getVersionText(this, (BaseApplication) getApplication());
        CharSequence aboutInfo = Html.fromHtml(versionBuildInfo);
        TextView tvAbout = (TextView) findViewById(theme.id.about_version);
        tvAbout.setText(aboutInfo);

        tvAbout.setClickable(true);
        tvAbout.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Only ACTION_UP counts as a tap. On the very first burst the count goes 0→1
                // (mTimer is null), then 1→2, so a second tap hits 2 and opens the dialog. In
                // later bursts the count goes 0→1→2, so the dialog needs three taps within the
                // two-second window.
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    Log.d("BaseApplication", "Tap number: " + mTapNumber);
                    if (0 == mTapNumber) {
                        if (null == mTimer) {
                            mTapNumber++;
                        }

                        // A new Timer is created for every burst that starts from zero.
                        mTimer = new Timer();
                        TimerTask timerTask = new TimerTask() {
                            @Override
                            public void run() {
                                mTapNumber = 0;
                            }
                        };
                        // After 2000 ms the task resets the count, which ends the burst.
                        mTimer.schedule(timerTask, 2000L); // Wait two seconds
                    } else if (2 == mTapNumber) {
                        doShowHiddenDialog();
                    }
                    mTapNumber++;
                }
                // Returning true consumes every touch event on the version text.
                return true;
            }
        });

        int year = CalendarHelper.getNow().getYear();
        TextView tvCopyright = (TextView) findViewById(theme.id.about_copyright);
        String copyright = getString(R.string.about_copyright, year);
        tvCopyright.setText(copyright);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void doShowHiddenDialog() {
        new AlertDialog.Builder(this)
                .setTitle("Debug Options")
                .setItems(R.array.debug_options_array, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Only the first entry of debug_options_array has an action; any other
                        // index does nothing.
                        switch (which) {
                            case 0:
                                doClearCookie();
                                break;
                            default:
                                break;
                        }
                    }
                })
                .create()
                .show();
    }

    @SuppressWarnings("unchecked")
    private void doClearCookie() {
        // Any exception from the logout is swallowed, and the toast below is shown either way.
        try {
            ((CalendarApp) getApplication()).getInjector().getInstance(Logout.class).execute();
        } catch (Exception e) {
            // do nothing for now
        }
        Toast.makeText(this, "Cookies Cleared", 1000).show();
    }

    /**
     * Has a public View-taking signature; it opens the URL from the wta_url string resource in a
     * VIEW intent.
     */
    public void wtaClicked(View view) {
        // Send a user to the WTA page

        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.wta_url))));
    }
}
