/*
 * Builds the sign-up screen and registers a new member. onAttach takes the host activity as both
 * listener interfaces, onCreateView wires the email, password, date and button views, and onResume
 * decides whether to show a co-registration opt-in checkbox using Tag Manager values, the
 * OptimizelyUtil flags and a US-locale resource. The sign-up button validates the email and then
 * the password locally. If both pass, doSignup fills a RegisterMember service and runs it
 * asynchronously, reporting the member or the error back through the listener. The opt-in state is
 * saved in the instance bundle and the chosen date in mRefDate, so both can be reapplied when the
 * view is rebuilt.
 */
package com.fenvetix.calendarapp.app;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.text.InputType;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvetix.app.TrackPageView;
import com.fenvetix.app.model.Member;
import com.fenvetix.app.service.RegisterMember;
import com.fenvetix.app.service.exception.BcServiceErrorCode;
import com.fenvetix.app.service.util.AsyncServiceExecutor;
import com.fenvetix.app.widget.FullscreenSpinnerHelper;
import com.fenvetix.app.widget.JodaDatePickerDialog;
import com.fenvetix.calendarapp.R;
import com.fenvetix.calendarapp.app.model.ContainerHolderSingleton;
import com.fenvetix.calendarapp.util.CalendarHelper;
import com.fenvetix.calendarapp.util.OptimizelyUtil;
import com.fenvetix.calendarapp.util.RichTextUtils;
import com.google.android.gms.tagmanager.Container;
import com.google.android.gms.tagmanager.ContainerHolder;
import com.google.inject.Injector;

import java.util.Locale;

import org.joda.time.DateTime;

@TrackPageView("Sign Up")
public class SignupFragment extends BaseSignupLoginFragment {

    /**
     * Bundle key for the opt-in state; the stored value is one of the CHECK_STATE constants.
     */
    public static final String OPT_IN_CHECKED = "OPT_IN_CHECKED";
    /**
     * Date picked in the dialog. It stays null until the user sets one and is sent unchanged as
     * the birth date at sign-up.
     */
    private DateTime mRefDate;
    private SignupLoginMenuListener mGoToLoginButtonListener;
    private SignupLoginListener mSignupLoginListener;
    private TextView mSignupButton;
    private Activity mParentActivity;
    private EditText mPasswordView;
    private EditText mEmailView;
    private TextView mRefDateView;
    public RelativeLayout optInCheckboxContainer;
    public CheckBox optInCheckbox;
    public TextView optInCheckboxText;
    private LinkSpanConverter converter;
    /**
     * Set by LinkSpan.onClick so the opt-in label's own click listener can tell a link tap from a
     * tap meant to toggle the checkbox.
     */
    private boolean linkClicking = false;
    /**
     * Tri-state opt-in choice. UNKNOWN means there is no saved or user choice, so the remote
     * default applies; CHECKED and UNCHECKED override that default.
     */
    private static final int CHECK_STATE_UNKNOWN = -1;
    private static final int CHECK_STATE_UNCHECKED = 1;
    private static final int CHECK_STATE_CHECKED = 2;
    private int mCheckState = CHECK_STATE_UNKNOWN;

    /**
     * Keys read from the Tag Manager container. The three Co_Reg text keys together supply the
     * checkbox label and link, and the partner key is sent with the registration.
     */
    private static final String GTM_SHOW_CHECKBOX = "Show_Opt_In_CheckBox";
    private static final String GTM_DEFAULT_CHECKED = "Checked_By_Default";
    private static final String GTM_CHECKBOX_TEXT = "Co_Reg_Checkbox_Text";
    private static final String GTM_CHECKBOX_LINK_TEXT = "Co_Reg_Checkbox_Link_Text";
    private static final String GTM_CHECKBOX_LINK_URL = "Co_Reg_Checkbox_Link_Url";
	private static final String GTM_CO_REG_PARTNER = "Co_Reg_Partner";


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);

        final View v = inflater.inflate(R.layout.signup, container,
                false);

        optInCheckbox = (CheckBox) v.findViewById(R.id.opt_in_checkbox);
        optInCheckboxContainer = (RelativeLayout) v.findViewById(R.id.opt_in_container);
        optInCheckboxText = (TextView) v.findViewById(R.id.opt_in_text);

        mPasswordView = (EditText) v.findViewById(R.id.signup_password);
        mEmailView = (EditText) v.findViewById(R.id.signup_email);
        mRefDateView = (TextView) v.findViewById(R.id.signup_birth_date);
        mSignupButton = (TextView) v.findViewById(R.id.setup_submit_button);

        final TextView mShowHidePassword = (TextView) v.findViewById(R.id.show_hide_password);
        mShowHidePassword.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The selected state doubles as the visible flag: each tap flips it, and then the
                // label and input type follow it.
                v.setSelected(!v.isSelected());
                ((TextView) v).setText(getString( v.isSelected() ? R.string.hide_password : R.string.show_password));
                mPasswordView.setInputType(
                    ( InputType.TYPE_CLASS_TEXT | ( ( v.isSelected() ) ?
                          InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD : InputType.TYPE_TEXT_VARIATION_PASSWORD )));
                // Resets the typeface after the input type change so the field keeps the same font
                // in both modes.
                mPasswordView.setTypeface( Typeface.DEFAULT );
                // Puts the cursor after the last character so typing continues at the end.
                mPasswordView.setSelection( mPasswordView.getText().toString().length() );
            }
        });
        if (!getResources().getBoolean(R.bool.show_showPassword)) {
            mShowHidePassword.setVisibility(View.INVISIBLE);
        }
        // Starts in hidden mode so the toggle's selected state and the field's input type agree
        // before any tap.
        mShowHidePassword.setSelected( false );
        mPasswordView.setInputType( InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD );
        mPasswordView.setTypeface( Typeface.DEFAULT );

        if (!getResources().getBoolean(R.bool.show_showPassword)) {
            mShowHidePassword.setVisibility(View.GONE);
        }

        // Gaining focus only clears the error message; the picker opens from the click listener
        // set further down.
        mRefDateView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    refDateClicked(view);
                }
            }
        });

        v.findViewById(R.id.login_button_on_signup_view).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Clears any shown error before asking the host to switch to the login
                        // screen.
                        mSignupLoginListener.hideErrorMessage();
                        mGoToLoginButtonListener.onGoToLoginClicked();

                    }
                });

        mSignupButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                mSignupLoginListener.hideErrorMessage();
                onSignupClicked(view);

            }
        });

        // Email and password share listeners that clear the error message and the selected-state
        // highlight used to mark a bad field, on either focus or tap.
        mPasswordView.setOnFocusChangeListener(mFocusChangeListener);
        mPasswordView.setOnClickListener(mClickListener);

        mEmailView.setOnFocusChangeListener(mFocusChangeListener);
        mEmailView.setOnClickListener(mClickListener);

        mRefDateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showRefDateDialog();

            }
        });

        return v;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept for building the date dialog and for the full-screen spinner during sign-up.
        this.mParentActivity = activity;

        // The host must implement both listener interfaces, or these casts throw
        // ClassCastException.
        mGoToLoginButtonListener = ((SignupLoginMenuListener) activity);
        mSignupLoginListener = ((SignupLoginListener) activity);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Created here, before onResume reaches configureCheckbox, which needs it to convert the
        // label's links.
        converter = new LinkSpanConverter();

        // Restores the user's opt-in choice. A fresh start keeps CHECK_STATE_UNKNOWN, so the
        // remote default applies.
        if (savedInstanceState != null)
            mCheckState = savedInstanceState.getInt(OPT_IN_CHECKED, CHECK_STATE_UNKNOWN);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Always writes CHECKED or UNCHECKED and never UNKNOWN, so after recreation the current
        // box state overrides the remote default.
        outState.putInt(OPT_IN_CHECKED, optInCheckbox.isChecked() ?
                CHECK_STATE_CHECKED : CHECK_STATE_UNCHECKED);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Evaluated again on every resume, so later container or flag values take effect when the
        // screen returns.
        initOptInCheckBox();
    }

    private void initOptInCheckBox() {

        boolean isUSLocale = getResources().getBoolean(R.bool.is_US);
        boolean gtmShow = false;
        boolean gtmChecked = false;
        ContainerHolder containerHolder = ContainerHolderSingleton.getContainerHolder();
        if (containerHolder != null) {
            Container gtmContainer = containerHolder.getContainer();
            if (gtmContainer != null) {
                gtmShow = gtmContainer.getBoolean(GTM_SHOW_CHECKBOX);
                gtmChecked = gtmContainer.getBoolean(GTM_DEFAULT_CHECKED);
            }
        }

        boolean optimizelyShow = false;
        boolean optimizelyChecked = false;
        // Both flags must be non-null before either is read; if one is missing, neither source
        // counts.
        if (OptimizelyUtil.optimizelyShowCoRegCheckBox != null && OptimizelyUtil.optimizelyCoRegCheckBoxDefaultChecked != null) {
            optimizelyShow = OptimizelyUtil.optimizelyShowCoRegCheckBox.get();
            optimizelyChecked = OptimizelyUtil.optimizelyCoRegCheckBoxDefaultChecked.get();
        }
        // The box shows only for the US locale and only when either source asks for it; it is
        // checked by default when either source says so. Example: is_US true, gtmShow false and
        // optimizelyShow true give show true, while gtmChecked false and optimizelyChecked false
        // leave it unchecked.
        configureCheckbox(isUSLocale && (gtmShow || optimizelyShow),
                gtmChecked || optimizelyChecked);

    }

    private void configureCheckbox(boolean show, boolean checked) {
        Container gtmContainer = null;
        ContainerHolder containerHolder = ContainerHolderSingleton.getContainerHolder();
        if (containerHolder != null) {
            gtmContainer = containerHolder.getContainer();
        }

        // Even when show is true, the box stays hidden until a container is available.
        if (show && gtmContainer != null) {
            String text = gtmContainer.getString(GTM_CHECKBOX_TEXT);
            String linkText = gtmContainer.getString(GTM_CHECKBOX_LINK_TEXT);
            String linkUrl = gtmContainer.getString(GTM_CHECKBOX_LINK_URL);

            // Clears any leftover link flag before the label listener is attached again.
            linkClicking = false;
            optInCheckboxContainer.setVisibility(View.VISIBLE);
            // LinkMovementMethod lets the link spans in the label receive taps.
            optInCheckboxText.setMovementMethod(new LinkMovementMethod());
            String checkBoxText = getString(R.string.sign_up_opt_in_checkbox_title);
            // The remote label and link are used only when all three strings are non-null and
            // non-empty; otherwise the bundled title string is shown with no link.
            if (text != null && linkText != null && linkUrl != null && !text.isEmpty() && !linkText.isEmpty() && !linkUrl.isEmpty()) {
                // Builds HTML of the form text, a space, then an anchor with linkUrl as href and
                // linkText as its body, which Html.fromHtml turns into a URLSpan.
                checkBoxText = text + " " + "<a href='"+linkUrl + "'" + ">" + linkText + "</a>";
            }
            // The converter replaces the URLSpans from the HTML with LinkSpans, which open the
            // page in the app and draw without an underline.
            optInCheckboxText.setText(RichTextUtils.replaceAll(Html.fromHtml(checkBoxText), URLSpan.class, converter));

            optInCheckboxText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A link tap has already set linkClicking, so the toggle is skipped and the
                    // flag is cleared for the next tap. A tap elsewhere on the label toggles the
                    // box through performClick.
                    if (!linkClicking){
                        optInCheckbox.performClick();
                    }
                    linkClicking = false;

                }
            });
            // A saved or user choice wins over the default. With mCheckState 2 (CHECKED) the box
            // is checked whatever checked says, while UNKNOWN (-1) falls back to checked.
            this.optInCheckbox.setChecked(mCheckState != CHECK_STATE_UNKNOWN ? mCheckState == CHECK_STATE_CHECKED : checked);

            // On the first pass this listener is attached after setChecked, so the default is not
            // recorded in mCheckState; a user toggle records it.
            this.optInCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    mCheckState = isChecked ? CHECK_STATE_CHECKED : CHECK_STATE_UNCHECKED;
                }
            });
        } else {
            // Only the container is hidden; doSignup still reads and sends the checkbox's checked
            // state.
            optInCheckboxContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Refills the date field when mRefDate was set before this view existed, for example when
        // the fragment instance outlives its view.
        if (mRefDate != null) {
            setRefDateField(mRefDate);
        }
    }

    /**
     * Starting date for the picker when no date has been chosen yet.
     */
    public DateTime getDefaultRefDate() {
        return CalendarHelper.getNow();
    }

    /**
     * Only clears the error message; it does not open the picker.
     */
    public void refDateClicked(View v) {
        mSignupLoginListener.hideErrorMessage();
    }

    protected void showRefDateDialog() {
        // The wrapped listener passes the picked date on to setRefDate.
        JodaDatePickerDialog.OnJodaDateSetListener dateSetListener = new JodaDatePickerDialog.BugFixedOnJodaDateSetListener(new JodaDatePickerDialog.OnJodaDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, DateTime refDate) {
                setRefDate(refDate);
            }
        });

        DateTime time = (mRefDate != null) ? mRefDate : getDefaultRefDate();
        JodaDatePickerDialog datePickerDialog = new JodaDatePickerDialog(mParentActivity, dateSetListener, time);
        Locale locale = ((BaseApplication) getActivity().getApplication()).getLocaleUtils().getAppLocale();
        // For a Spanish app locale the positive button is relabelled. The dialog is passed as its
        // own click listener, so it still handles the press.
        if (locale.getLanguage().equals("es")) {
            datePickerDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Enviar", datePickerDialog);
        }
        datePickerDialog.show();
    }

    public void setRefDate(DateTime refDate) {
        mRefDate = refDate;
        // A null date clears mRefDate but leaves the field text as it was.
        if (mRefDate != null) {
            setRefDateField(mRefDate);
        }
    }

    private void setRefDateField(DateTime dueDate) {
        // Does nothing while the fragment is detached from an activity.
        if (getActivity() != null) {
            mRefDateView.setText(formatDateTime(dueDate));
        }
    }

    /**
     * Shared by the email and password fields. Gaining focus clears errors; losing focus does
     * nothing.
     */
    private final View.OnFocusChangeListener mFocusChangeListener = new View.OnFocusChangeListener() {

        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            if (hasFocus) {
                hideErrors();
            }
        }
    };

    private final View.OnClickListener mClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            hideErrors();
        }
    };

    /**
     * The selected state is the error highlight set by onSignupClicked and highlightErrorField, so
     * clearing it removes the mark.
     */
    public void hideErrors() {
        mSignupLoginListener.hideErrorMessage();
        mEmailView.setSelected(false);
        mPasswordView.setSelected(false);
    }

    private void onSignupClicked(View view) {
        // Disabled at once to stop repeated submissions. Each validation failure below re-enables
        // it, while a started request keeps it disabled until onError runs.
        mSignupButton.setClickable(false);
        mSignupLoginListener.hideErrorMessage();
        Resources res = getResources();

        // Checks run in order and stop at the first failure, so an invalid email hides any
        // password problem.
        if (!Util.isValidEmail(mEmailView.getText().toString())) {
            mSignupLoginListener.showErrorMessage(res.getString(R.string.error_invalid_email));
            mEmailView.setSelected(true);
            mSignupButton.setClickable(true);
        } else if (!Util.isValidPassword(mPasswordView.getText().toString())) {
            mSignupLoginListener.showErrorMessage(res.getString(R.string.error_weak_password));
            mPasswordView.setSelected(true);
            mSignupButton.setClickable(true);
        } else {
            doSignup();
        }
    }

    public void doSignup() {
        // RegisterMember is obtained from the application's Guice injector.
        Injector injector = ((CalendarApp) getActivity().getApplication()).getInjector();

        RegisterMember regSvc = injector.getInstance(RegisterMember.class);

        String email = mEmailView.getText().toString();
        String password = mPasswordView.getText().toString();
        regSvc.setEmail(email);
        regSvc.setPassword(password);
        // mRefDate may be null if no date was picked; it is passed unchanged.
        regSvc.setBirthDate(mRefDate);
        regSvc.setRegLoc(getString(R.string.reg_loc));
        regSvc.setLeadSource(getString(R.string.lead_source));
		// The tag manager container may not be loaded yet
		String coRegPartner = null;
		ContainerHolder containerHolder = ContainerHolderSingleton.getContainerHolder();
		if (containerHolder != null && containerHolder.getContainer() != null) {
			coRegPartner = containerHolder.getContainer().getString(GTM_CO_REG_PARTNER);
		}
		// Sends the box state as "true" or "false", with a null partner when no container is
		// loaded.
		regSvc.setCoReg(String.valueOf(optInCheckbox.isChecked()), coRegPartner);


        AsyncServiceExecutor executor = new AsyncServiceExecutor(regSvc,
                new AsyncServiceExecutor.ServiceTaskDelegate() {

                    public void onStart() throws Exception {
                        // Shown before the request starts and dismissed in onComplete or onError.
                        FullscreenSpinnerHelper
                                .show(SignupFragment.this.mParentActivity);
                    }

                    public void onComplete(Object result) {
                        // Results that arrive after the fragment is gone are dropped. The spinner
                        // is dismissed here only while it is added.
                        if (isAdded()) {
                            FullscreenSpinnerHelper.dismiss();
                            // A null result dismisses the spinner but reports nothing to the host.
                            if (result != null) {
                                mSignupLoginListener.onSignup((Member) result);
                            }
                        }
                    }

                    public void onError(Exception e) {
                        // As in onComplete, errors that arrive after detach are ignored, so the
                        // button is re-enabled only while the fragment is added.
                        if (isAdded()) {
                        FullscreenSpinnerHelper.dismiss();
                        // Handle service error
                        handleException(e);
                        // Re-enables the button so the user can correct the input and retry.
                        mSignupButton.setClickable(true);
                        }
                    }
                });

        executor.executeAsync();
    }

    @Override
    protected void highlightErrorField(BcServiceErrorCode error) {

        // Maps each service error code to the field to highlight; any other code highlights
        // nothing.
        if (error == BcServiceErrorCode.EXISTING_EMAIL || error == BcServiceErrorCode.INVALID_EMAIL ) {
            mEmailView.setSelected(true);
        } else if (error == BcServiceErrorCode.WEAK_PASSWORD) {
            mPasswordView.setSelected(true);
        } else if (error == BcServiceErrorCode.INVALID_BIRTH_DATE ) {
            mRefDateView.setSelected(true);
        }
    }

    private String formatDateTime(DateTime date) {

        Activity activity = getActivity();
        // Returns an empty string while detached, because the pattern comes from an activity
        // resource.
        if (activity == null) {
            return "";
        }

        String format = activity.getString(R.string.due_date_format);
        return CalendarHelper.formatWithPattern(date, format);
    }

    /**
     * Link span for the opt-in label. It records the tap for the label's click listener and opens
     * its URL in WebContentActivity.
     */
    private class LinkSpan extends URLSpan {
        private String url;
        public LinkSpan(String url) {
            super(url);
            this.url = url;
        }

        @Override
        public void onClick(View widget) {
            // Set first so the label's click listener skips toggling the checkbox.
            linkClicking = true;
            if (NetworkUtil.isNetworkAvailable(getActivity())) {
                ((BaseAppGatingActivity) getActivity()).mShouldFinish = false;
                Intent intent = new Intent(getActivity(),
                        WebContentActivity.class);
                intent.putExtra("url", url);
                intent.putExtra("extra_tracking_page_name",
                        "Preg Sign Up Fragment");
                startActivity(intent);
            } else {
                // Without a network, a dialog is shown instead and no page is opened.
                NetworkUtil.showNoConnectivityDialog(
                        getString(R.string.no_network_connectivity_dialog_title),
                        getString(R.string.no_network_connectivity_dialog_message),
                        getString(R.string.no_network_connectivity_dialog_button_text),
                        getActivity());
            }
        }

        @Override
        public void updateDrawState(TextPaint p_DrawState) {
            super.updateDrawState(p_DrawState);
            // Keeps URLSpan's link styling but drops the underline.
            p_DrawState.setUnderlineText(false);
        }

    }

    /**
     * Used with RichTextUtils.replaceAll to build a LinkSpan from each URLSpan's URL.
     */
    private class LinkSpanConverter implements
            RichTextUtils.SpanConverter<URLSpan, LinkSpan> {
        @Override
        public LinkSpan convert(URLSpan span) {
            return new LinkSpan(span.getURL());
        }
    }



}
