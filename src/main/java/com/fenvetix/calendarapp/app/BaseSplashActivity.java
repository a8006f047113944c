/*
 * Shows a splash screen and then hands off to an activity the subclass picks in
 * determineNextIntent. onCreate starts the alarm service, records the start time and runs an
 * AsyncTask. When the task completes, it posts a delayed step that marks content as loaded and
 * starts the next activity, unless a dialog is showing. onResume may show a rate-in-market dialog;
 * if content is loaded and the user was not sent to the market, closing that dialog starts the
 * next activity instead. The lock guards the loaded flag, the current dialog and the intent fields
 * these paths share.
 */
package com.fenvetix.calendarapp.app;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Toast;

import com.fenvetix.app.BaseDatastore;
import com.fenvetix.calendarapp.R;
import com.fenvetix.calendarapp.app.service.NotificationService;
import com.fenvetix.calendarapp.app.service.ScheduleAlarmService;
import com.fenvetix.calendarapp.common.StageContent;
import com.nullwire.trace.ExceptionHandler;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.joda.time.DateTime;

/**
 * BaseSplashActivity displays a splash screen for a defined period of time
 * while initializing the main application. After minimum splash screen time has
 * elapsed, the next activity is started.
 */
abstract public class BaseSplashActivity extends BaseActivity {

    /**
     * In milliseconds; a faster startup is padded up to this total before the next activity
     * starts.
     */
    private static final Long MINIMUM_SPLASH_TIME = (long) 1200;

    protected Intent nextIntent;

    private Date startTime;

    private Handler handler;

    /*
     * Use of lock notes - lock is used to protect mStageContentLoaded and
     * mCurrentDialog.
     */
    protected final Object lock = new Object();
    /**
     * Set only in the delayed step, once the minimum splash time has passed. The dialog listener
     * reads it, so whichever finishes last, the delay or the dialog, starts the next activity.
     */
    boolean mStageContentLoaded = false;
    protected Dialog mCurrentDialog;
    protected Bundle intentExtras;
    private BaseDatastore mBaseDatastore;

    static final int SHOW_RATE_IN_MARKET_DIALOG_MIN_DAYS = 7;
    static final int SHOW_RATE_IN_MARKET_DIALOG_FREQUENCY = 20;
    /**
     * When the rate button sends the user to the market, this stops the dialog's dismissal from
     * also starting the next activity; onResume clears it.
     */
    boolean mSentToMarket = false;
    /**
     * Set in onCreateDialog and read by shouldShowRateDialog; onResume clears it before that
     * check.
     */
    boolean mShowedSomeDialog = false;

    private SplashDialogListener mSplashDialogListener = new SplashDialogListener();

    private class SplashDialogListener implements DialogInterface.OnDismissListener, DialogInterface.OnCancelListener {

        /**
         * Runs on both dismiss and cancel. If the dialog closes before the delayed step has run,
         * nothing happens here; the delayed step then starts the next activity itself, because no
         * dialog is showing.
         */
        private void handleDismissal(DialogInterface dialog) {
            synchronized (lock) {
                if (!mSentToMarket) {
                    if (mStageContentLoaded) {
                        // nextIntent is set by determineNextIntent in onCreate, before any dialog
                        // can be shown.
                        assert nextIntent != null;
                        startNextIntent();
                    }
                }
            }
        }

        /**
         * This is not completely accurate. We need to always start the activity
         * even in the case where we gong to send to the market and the user
         * decides to abort. In that case, we want the nextActivity to show
         */
        public void onCancel(DialogInterface dialog) {
            handleDismissal(dialog);
        }

        public void onDismiss(DialogInterface dialog) {
            handleDismissal(dialog);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.splash);

        // The crash report handler is registered only when the environment data reads "test".
        String env = ResourceHelper.loadEnvData(this);
        if ("test".equals(env)) {
            ExceptionHandler.register(this, "http://crashreports.example/androidStacktrace.htm");
        }

        synchronized (lock) {
            intentExtras = getIntent().getExtras();
        }

        BaseApplication application = (BaseApplication) getApplication();
        Intent scheduleAlarmServiceIntent = new Intent(application, ScheduleAlarmService.class);
        // The alarm scheduling service is started each time this activity is created.
        startService(scheduleAlarmServiceIntent);

        startTime = new Date();
        handler = new Handler();

        mBaseDatastore = BaseDatastore.getInstance(this);

        // This has to run before Initialize starts, because the delayed step may call
        // startNextIntent, which uses nextIntent.
        determineNextIntent();

        // Initialize application
        new Initialize().execute();
    }

    // Loads the stage content off the UI thread, then starts the next
    // activity once the minimum splash time has elapsed
    class Initialize extends AsyncTask<Void, Void, Void> {
        private BaseApplication application;

        @Override
        protected void onPreExecute() {
            // Read on the UI thread before the background work begins.
            application = (BaseApplication) BaseSplashActivity.this.getApplication();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Runs off the UI thread; a null result is only logged, and startup goes on to the
            // delayed step regardless.
            StageContent stageContent = application.getStageContent();
            if (stageContent == null) {
                Log.e("BaseApplication", "Empty StageContent!!!");
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Worked example: if the work finished 500 ms after onCreate, the delay is 1200 - 500
            // = 700 ms; at 1200 ms or later it stays 0.
            Long delay = (long) 0;
            Date stopTime = new Date();
            Long startUpTime = stopTime.getTime() - startTime.getTime();
            if (startUpTime < MINIMUM_SPLASH_TIME) {
                delay = MINIMUM_SPLASH_TIME - startUpTime;
            }

            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    synchronized (lock) {
                        // The flag is set before the dialog check, so a dialog that is showing now
                        // will start the next activity through SplashDialogListener when it
                        // closes.
                        mStageContentLoaded = true;

                        // If there is no dialog showing, go to next Mode.
                        if (mCurrentDialog == null || !mCurrentDialog.isShowing()) {
                            startNextIntent();
                        }
                    }
                }
            }, delay);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        trackStartup(getIntent());

        BaseApplication application = (BaseApplication) getApplication();

        // On every resume, NotificationService is asked to run its cancel action.
        Intent it = new Intent(this, NotificationService.class);
        it.putExtra("extra_action", NotificationService.ACTION_CANCEL);
        application.startService(it);

        // Both flags are reset on each resume, so an earlier visit to the market does not block
        // the next activity.
        mSentToMarket = false;
        mShowedSomeDialog = false;
        // The rate dialog goes through showDialog, so onCreateDialog builds it and sets
        // mShowedSomeDialog.
        if (shouldShowRateDialog(application)) {
            synchronized (lock) {
                showDialog(R.id.dialog_rate_in_market);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private boolean shouldShowRateDialog(BaseApplication application) {
        boolean result = false;
        Calendar calendar = Calendar.getInstance();
        DateTime now = new DateTime(calendar.getTime());

        DateTime lastRateUsReminder = mBaseDatastore.getlastRateUsReminder();
        synchronized (lock) {
            // First run: the reminder clock starts now and nothing is shown, so the first prompt
            // waits at least the minimum number of days.
            if (lastRateUsReminder == null) { // likely 1st time in app
                Log.d("CalendarApp", "shouldShowRateDialog(): likely 1st time in app");
                mBaseDatastore.persistLastRateUsReminder(now);
                return result;
            }
            if (mShowedSomeDialog) {
                Log.d("CalendarApp",
                      "shouldShowRateDialog(): already showed something this session");
                return result;
            }
        }
        // The "never" button clears this preference, which switches the prompt off for good.
        boolean showRatePreference = application.isShowRatePreference();
        if (!showRatePreference) {
            Log.d("CalendarApp", "shouldShowRateDialog(): don't remind me");
        } else {
            int appUsageCount = application.getAppUsageCount();
            // Only every twentieth use qualifies: counts 20, 40 and 60 pass, 21 does not, and a
            // count of 0 also passes.
            if ((appUsageCount % SHOW_RATE_IN_MARKET_DIALOG_FREQUENCY) == 0) {
                // show only if the minimum interval since the last reminder has passed
                long lastRateUsReminderInterval = lastRateUsReminder.getMillis();
                // 7 * 24 * 60 * 60 * 1000 = 604,800,000 ms, which still fits in int arithmetic.
                long minDaysInterval = (SHOW_RATE_IN_MARKET_DIALOG_MIN_DAYS * 24 * 60 * 60 * 1000);
                // Shows the dialog only when strictly more than seven days have passed since the
                // stored reminder time.
                if ((now.getMillis() > lastRateUsReminderInterval + minDaysInterval)) {
                    result = true;
                }
            }
        }
        return result;
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Make loading the first activity be blocked until this dialog is
        // dismissed.
        mShowedSomeDialog = true;
        Dialog result;

        // A dialog that is still showing is dismissed before it is replaced, and that dismissal
        // runs handleDismissal.
        if (mCurrentDialog != null && mCurrentDialog.isShowing()) {
            mCurrentDialog.dismiss();
        }

        if (R.id.dialog_rate_in_market == id) {
            mCurrentDialog = createRateDialog();
            result = mCurrentDialog;
        } else {
            // Any other id falls through to the Activity default.
            result = super.onCreateDialog(id);
        }

        return result;
    }

    protected Dialog createRateDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setOnCancelListener(mSplashDialogListener).setIcon(0)
                .setPositiveButton(R.string.dialog_rate_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Set before the market opens, so that when the dialog closes after this
                        // click, handleDismissal does not also start the next activity.
                        mSentToMarket = true;

                        BaseApplication application = (BaseApplication) getApplication();

                        String uriString = "market://details?id=";
                        uriString += application.getPackageName();

                        Uri marketLink = Uri.parse(uriString);
                        Intent intent = new Intent(Intent.ACTION_VIEW, marketLink);
                        try {
                            startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            Log.e("BaseApplication", e.toString());
                            Toast toast = Toast.makeText(BaseSplashActivity.this,
                                                         "Can't connect to the market",
                                                         10);
                            toast.show();

                            // HTTPS workaround
                            uriString = "https://market.android.com/details?id=";
                            uriString += application.getPackageName();

                            marketLink = Uri.parse(uriString);
                            intent = new Intent(Intent.ACTION_VIEW, marketLink);
                            startActivity(intent);
                        }

                    }
                }).setNeutralButton(R.string.dialog_rate_later, new DialogInterface.OnClickListener() {
                    // Needs no action here: the dialog closes, and the dismiss listener decides
                    // whether to start the next activity.
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // dismissal is handled by the dialog listener
                    }
                }).setNegativeButton(R.string.dialog_rate_never, new DialogInterface.OnClickListener() {
                    // Turns off the preference that shouldShowRateDialog checks; the dialog then
                    // closes and the next activity starts as usual.
                    public void onClick(DialogInterface dialog, int whichButton) {
                        ((BaseApplication) getApplication()).setShowRatePreference(false);
                    }
                });

        // ---------- dialog body ----------
        LayoutInflater inflater = (LayoutInflater) ((BaseApplication) getApplication())
                .getSystemService(LAYOUT_INFLATER_SERVICE);

        ViewGroup selector = (ViewGroup) findViewById(R.id.layout_root);
        View layout = inflater.inflate(R.layout.rate_app_dialog, selector);

        builder.setView(layout);

        // set title
        View title = inflater.inflate(R.layout.rate_app_title, selector);
        builder.setCustomTitle(title);

        // The dismiss listener is attached to the built dialog because the builder was given only
        // the cancel listener.
        mCurrentDialog = builder.create();
        mCurrentDialog.setOnDismissListener(mSplashDialogListener);

        return mCurrentDialog;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        synchronized (lock) {
            // A new launch intent drops the previously chosen target and replaces the stored
            // extras; the target is then chosen again with them.
            nextIntent = null;
            intentExtras = intent.getExtras();
        }
        // Called outside the lock, after nextIntent was cleared, so the subclass picks the target
        // again from the new extras.
        determineNextIntent();

        BaseApplication application = (BaseApplication) getApplication();
        application.validateToday();

        trackStartup(intent);
    }

    /**
     * Sends the appStart event with an empty parameter map; both onResume and onNewIntent call it.
     */
    private void trackStartup(Intent intent) {
        /*
         * Use flurryEventParameters map to send additional parameters with
         * events to Flurry.
         */
        TrackingHelper trackingHelper = TrackingHelper.getInstance();
        Map<String, String> flurryEventParameters = new HashMap<String, String>();
        trackingHelper.trackFlurryEvent("appStart", false, flurryEventParameters);
    }

    void startNextIntent() {
        // Every caller holds the lock. Calling finish removes the splash screen, so Back from the
        // next activity does not return here.
        startActivity(nextIntent);
        finish();
    }

    /**
     * Subclasses set nextIntent here. It is called from onCreate and onNewIntent.
     */
    abstract protected void determineNextIntent();

}
