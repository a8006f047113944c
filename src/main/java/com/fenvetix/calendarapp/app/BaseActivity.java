/*
 * Base activity that listens for four app-internal broadcasts and routes each one to an
 * overridable hook. By default logout finishes the activity and the other hooks do nothing. The
 * receiver is registered in onCreate and removed in onDestroy, so it stays active while the
 * activity is stopped. The class also sets titles in the app font and reports start and stop to
 * TrackingHelper.
 */
package com.fenvetix.calendarapp.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

import com.fenvetix.calendarapp.app.widget.TextViewWithFont;

import org.joda.time.DateTime;

public abstract class BaseActivity extends FragmentActivity {

    /**
     * These action strings are the keys that senders must use; ACTION_BABY_PHOTO_ADDED carries its
     * own string value, so it does not clash with the other actions.
     */
    public static final String ACTION_LOGOUT =
            "com.fenvetix.calendarapp.app.LOGOUT";
    public static final String ACTION_REF_DATE_CHANGED =
            "com.fenvetix.calendarapp.app.REF_DATE_CHANGED";
    public static final String EXTRA_REF_DATE =
            "com.fenvetix.calendarapp.app.EXTRA_REF_DATE";
    public static final String ACTION_REF_DATE_RESET =
            "com.fenvetix.calendarapp.app.REF_DATE_RESET";
    public static final String ACTION_BABY_PHOTO_ADDED =
            "com.fenvetix.calendarapp.app.EXTRA_BABY_PHOTO_ADDED";


    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (ACTION_LOGOUT.equals(intent.getAction())) {
                onLogout();
            } else if (ACTION_REF_DATE_CHANGED.equals(intent.getAction())) {
                // BaseApplication sends the new ref date as a DateTime.
                Object extra = intent.getSerializableExtra(EXTRA_REF_DATE);
                // A missing extra is passed on as null, so onRefDateChanged must accept null; an
                // extra of any other type is ignored.
                if (extra == null || extra instanceof DateTime) {
                    onRefDateChanged((DateTime) extra);
                }
            } else if (ACTION_REF_DATE_RESET.equals(intent.getAction())) {
                onRefDateReset();
            } else if (ACTION_BABY_PHOTO_ADDED.equals(intent.getAction())) {
                onBabyPhotoAdded();
            }
        }
    };

    /**
     * Empty hooks that subclasses override to react to the matching broadcast.
     */
    protected void onRefDateReset() {

    }

    protected void onBabyPhotoAdded() {

    }

    protected void onRefDateChanged(DateTime newRefDate) {

    }

    /**
     * Sets the screen title, shown in the app's title font.
     */
    public void setTitleWithFont(String title) {
        // A null title clears the title without building a span.
        if (title == null) {
            setTitle(null);
            return;
        }
        SpannableString styledTitle = new SpannableString(title);
        // The span covers the whole title, and SPAN_EXCLUSIVE_EXCLUSIVE keeps text later inserted
        // at either edge outside it.
        styledTitle.setSpan(new FontSpan(TextViewWithFont.getStaticTypeFace(this, TextViewWithFont.DEFAULT_FONT)),
                0, styledTitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        setTitle(styledTitle);
    }

    /**
     * Draws text in a given typeface (the platform's TypefaceSpan takes one only from API 28).
     */
    private static class FontSpan extends MetricAffectingSpan {
        private final Typeface mTypeface;

        FontSpan(Typeface typeface) {
            mTypeface = typeface;
        }

        @Override
        public void updateDrawState(TextPaint paint) {
            // The typeface is set both for drawing and for measuring, so the laid-out width
            // matches the glyphs drawn.
            paint.setTypeface(mTypeface);
        }

        @Override
        public void updateMeasureState(TextPaint paint) {
            paint.setTypeface(mTypeface);
        }
    }

    /**
     * Every open activity of this type that receives the logout broadcast finishes, closing the
     * app's screens.
     */
    protected void onLogout() {
        finish();
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_LOGOUT);
        intentFilter.addAction(ACTION_REF_DATE_CHANGED);
        intentFilter.addAction(ACTION_REF_DATE_RESET);
        intentFilter.addAction(ACTION_BABY_PHOTO_ADDED);
        // RECEIVER_NOT_EXPORTED exists only from API 33 and keeps broadcasts from other apps out;
        // older versions use the two-argument registration.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mReceiver, intentFilter);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Paired with the registration in onCreate, so each created activity unregisters exactly
        // once.
        unregisterReceiver(mReceiver);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Use a 32-bit window pixel format
        getWindow().setFormat(PixelFormat.RGBA_8888);
    }

    /* Track app opening and closing */
    @Override
    protected void onStart() {
        super.onStart();
        // A session starts after the framework's onStart and is stopped before onStop, so tracking
        // spans only the time the activity is visible.
        TrackingHelper.getInstance().trackStartSession(this);
    }

    @Override
    protected void onStop() {
        TrackingHelper.getInstance().trackStopSession(this);
        super.onStop();
    }

}
