/*
 * Base for the signup and login screens. onCreate inflates one of two themed form bodies into a
 * shared template, chosen by an intent flag, and wires the email and password fields so that
 * focusing or clicking either one hides the error. In signup mode it also adds a birth-date field
 * backed by a date picker dialog. The picked date lives in three int fields that seed the dialog
 * and are rebuilt into a Calendar for the field's text. onResume reports a page view named after
 * the mode, and subclasses supply the submit handler.
 */
package com.fenvetix.calendarapp.app;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.fenvetix.app.BaseDatastore;
import com.fenvetix.calendarapp.R;
import com.fenvetix.calendarapp.util.CalendarHelper;

import java.util.Calendar;
import java.util.Hashtable;
import java.util.Locale;

public abstract class BaseSignupLoginActivity extends BaseSetupActivity {

	private BaseDatastore mDataStore;
    protected AsyncTool mAsyncTool;

    /**
     * Set once in onCreate and then only read: it decides which body is inflated and which page
     * name onResume reports.
     */
    private boolean mIsSignup;
    EditText mEmail;
    EditText mPassword;

    // ---------- Dates ----------
    public static final String EXTRA_IS_SIGNUP = "extra_is_signup";
    private static final int BIRTH_DATE_DIALOG_ID = 0;

    /**
     * Assigned only in signup mode, so it stays null on the login screen.
     */
    TextView mBirthDate;

    /**
     * These hold the picked date with a zero-based month, as Calendar and DatePickerDialog use.
     * onCreate starts them at today, and onDateSet overwrites them.
     */
    int birthDateYear;
    int birthDateMonth;
    int birthDateDay;
    CalendarHelper calendarHelper = new CalendarHelper();
    private ThemeConfig mThemeConfig;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	
        super.onCreate(savedInstanceState);

        setContentView(R.layout.signup_login_template);
        mAsyncTool = new AsyncTool(this);

        // ---------- theme ----------
        mThemeConfig = ThemeConfig.getInstance();

        // ------ Data Storage Access ------
        mDataStore = BaseDatastore.getInstance(this);

        View.OnFocusChangeListener focusRemoveErrorListener = new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    hideError();
                }
            }
        };

        View.OnClickListener clickRemoveErrorListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideError();
            }
        };

        // ---------- Inflate & Setup Input Fields ----------
        
        FrameLayout body = (FrameLayout)findViewById(R.id.signup_login_body);

        // With no extra, the default of false selects the login body.
        mIsSignup = getIntent().getBooleanExtra(EXTRA_IS_SIGNUP, false);
        if (mIsSignup) {
            // The body is attached to the template (true), so the activity's findViewById calls
            // below can reach the themed fields inside it.
            getLayoutInflater().inflate(mThemeConfig.layout.signup,
            							body, true);

            mPassword = (EditText) findViewById(mThemeConfig.id.signupPass);
            mEmail = (EditText) findViewById(mThemeConfig.id.signupEmail);
            mBirthDate = (TextView) findViewById(mThemeConfig.id.signupBirthDate);

            /*
             * Dates
             */

            mBirthDate.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean hasFocus) {
                    // Gaining focus opens the picker through the same method a click uses, so the
                    // field can be reached by focus as well as by tapping.
                    if (hasFocus) {
                        birthDateClicked(view);
                    }
                }
            });

            // Seeds the picker with today's date, so the dialog opens on today until the user
            // picks a date.
            Calendar currentCalendar = calendarHelper.getCurrentCalendarNoTime();
            birthDateDay = currentCalendar.get(Calendar.DAY_OF_MONTH);
            birthDateMonth = currentCalendar.get(Calendar.MONTH);
            birthDateYear = currentCalendar.get(Calendar.YEAR);
        } else {
            getLayoutInflater().inflate(mThemeConfig.layout.login,
            							body, true);

            mPassword = (EditText) findViewById(mThemeConfig.id.loginPass);
            mEmail = (EditText) findViewById(mThemeConfig.id.loginEmail);
        }

        // TODO: find a less dirty way to do this
        mPassword.setTypeface(Typeface.DEFAULT);
        mPassword.setTransformationMethod(new PasswordTransformationMethod());

        // Both listeners call hideError, so an error message stays visible until the user goes
        // back to either field.
        mPassword.setOnFocusChangeListener(focusRemoveErrorListener);
        mPassword.setOnClickListener(clickRemoveErrorListener);

        // ---------- Setup Email Input Field ----------
        mEmail.setOnFocusChangeListener(focusRemoveErrorListener);
        mEmail.setOnClickListener(clickRemoveErrorListener);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        DatePickerDialog datePickerDialog = null;
        // Only BIRTH_DATE_DIALOG_ID builds a dialog; any other id returns null.
        if (id == BIRTH_DATE_DIALOG_ID) {
            
            DatePickerDialog.OnDateSetListener birthDateSetListener =
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view,
                                          int year,
                                          int monthOfYear,
                                          int dayOfMonth) {
                        // The fields are stored first because getCurrentSelectedDate reads them to
                        // build the text written into the birth-date field below.
                        birthDateYear = year;
                        birthDateMonth = monthOfYear;
                        birthDateDay = dayOfMonth;

                        Calendar c = calendarHelper.getCurrentCalendarNoTime();
                        String format = getString(R.string.due_date_format);
                        CharSequence date = DateFormat.format(format, getCurrentSelectedDate());
                        mBirthDate.setText(date);
                    }
                };

            // The dialog is built from the current fields. showDialog calls onCreateDialog once
            // per id and reuses that dialog on later calls.
            datePickerDialog = new DatePickerDialog(this, birthDateSetListener,
                    birthDateYear, birthDateMonth, birthDateDay);

            // When the default language is "es", the positive button gets a fixed label. The
            // dialog itself stays the click listener, so a press still reaches onDateSet.
            if (Locale.getDefault().getLanguage().equals("es")) {
                datePickerDialog.setButton(DatePickerDialog.BUTTON_POSITIVE, "Enviar", datePickerDialog);
            }
        }
        return datePickerDialog;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The page name is the channel, " | ", and the mode, for example "<channel> | Sign Up" for
        // signup and "<channel> | Login" otherwise.
        StringBuilder omniturePageName = new StringBuilder(TrackingHelper.omnitureChannel);

        omniturePageName.append(" | ");
        if (mIsSignup) {
            omniturePageName.append("Sign Up");
        } else {
            omniturePageName.append("Login");
        }

        TrackingHelper.getInstance().trackOmniturePage(omniturePageName.toString(), null);
    }

    public void forgotPasswordClicked(View view) {
        Intent i = new Intent(getBaseContext(), WebContentActivity.class);
        i.putExtra("url", getResources().getString(R.string.forgot_password));
        startActivity(i);
    }

    abstract public void setupSubmitClicked(View view);

    @Override
    public void hideError() {
        super.hideError();
        mEmail.setSelected(false);
        mPassword.setSelected(false);
    }

    // ---------- onClick functions ----------
    public void birthDateClicked(View view) {
        // The error is cleared first; showDialog then builds the dialog on first use and shows the
        // cached one afterwards.
        hideError();
        showDialog(BIRTH_DATE_DIALOG_ID);
    }

    @SuppressWarnings("serial")
    protected void registrationSuccess() {
        Hashtable<String, String> omnitureTrackVariables = new Hashtable<String, String>(2) {
            {
                put("events", "event1");
                put("eVar10", getString(R.string.lead_source));
            }
        };
        TrackingHelper.getInstance().trackOmniturePage(null, omnitureTrackVariables);
    }

    // ---------- Utility functions ----------
    private Calendar getCurrentSelectedDate() {
        // Starts from today with no time part, then overwrites the year, month and day. Calendar
        // normalizes values out of range: day 31 with month 1 (February) rolls into March.
        Calendar c = calendarHelper.getCurrentCalendarNoTime();
        c.set(birthDateYear, birthDateMonth, birthDateDay);

        return c;
    }
}
