/*
 * Lets a user log in with email and password. A tap on the login button validates both fields
 * locally, then runs the Login service through AsyncServiceExecutor behind a fullscreen spinner
 * and passes the resulting Member to the host's SignupLoginListener. The host activity must
 * implement both SignupLoginMenuListener and SignupLoginListener, because onAttach casts it to
 * each. The login button is disabled on tap and becomes clickable again only after a validation
 * failure or a service error.
 */
package com.fenvetix.calendarapp.app;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.fenvetix.app.TrackPageView;
import com.fenvetix.app.model.Member;
import com.fenvetix.app.service.Login;
import com.fenvetix.app.service.exception.BcServiceErrorCode;
import com.fenvetix.app.service.util.AsyncServiceExecutor;
import com.fenvetix.app.widget.FullscreenSpinnerHelper;
import com.fenvetix.calendarapp.R;
import com.google.inject.Injector;

@TrackPageView(flurry = false, omniturePage = "Log In")
public class LoginFragment extends BaseSignupLoginFragment {

    /**
     * All three references point to the same host activity, stored under different types.
     */
    Activity mParentActivity;
    SignupLoginMenuListener mGoToSignupButtonListener;
    SignupLoginListener mSignupLoginListener;
    private EditText mEmailView;
    private EditText mPasswordView;
    private TextView mLoginButton;
    private TextView mShowHidePassword;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mParentActivity = activity;
        // Either cast throws a ClassCastException if the host lacks that interface.
        mGoToSignupButtonListener = (SignupLoginMenuListener) activity;
        mSignupLoginListener = (SignupLoginListener) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View v = inflater.inflate(R.layout.login, container, false);
        mEmailView = (EditText) v.findViewById(R.id.login_email);
        mEmailView.setTypeface(Typeface.DEFAULT);
        mPasswordView = (EditText) v.findViewById(R.id.login_password);
        mPasswordView.setTypeface(Typeface.DEFAULT);
        mLoginButton = (TextView) v.findViewById(R.id.login_button);
        mShowHidePassword = (TextView) v.findViewById(R.id.show_hide_password);
        mShowHidePassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toggle's selected state means the password is shown, and its label switches
                // to the hide text.
                v.setSelected(!v.isSelected());
                ((TextView) v).setText(getString(v.isSelected() ? R.string.hide_password : R.string.show_password));

                // Selected maps to the visible-password variation and unselected to the masked
                // one, both combined with the plain-text class.
                mPasswordView.setInputType(InputType.TYPE_CLASS_TEXT | (v.isSelected() ? InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD : InputType.TYPE_TEXT_VARIATION_PASSWORD));
                mPasswordView.setTypeface(Typeface.DEFAULT);
                // Puts the cursor after the last character, for example at position 8 for an
                // eight-character password.
                mPasswordView.setSelection(mPasswordView.getText().toString().length());
            }
        });
        mShowHidePassword.setSelected(false);
        // When show_showPassword is false the toggle is first made INVISIBLE and later GONE, so
        // its final state takes no layout space.
        if (!getResources().getBoolean(R.bool.show_showPassword)) {
            mShowHidePassword.setVisibility(View.INVISIBLE);
        }
        // Starts masked, which matches the unselected toggle set just above.
        mPasswordView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        mPasswordView.setTypeface(Typeface.DEFAULT);
        if (!getResources().getBoolean(R.bool.show_showPassword)) {
            mShowHidePassword.setVisibility(View.GONE);
        }

        v.findViewById(R.id.signup_button_on_login_view).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                mGoToSignupButtonListener.onGoToSignupClicked();
            }
        });
        v.findViewById(R.id.forgot_password_button).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                mSignupLoginListener.onGoToForgotPasswordClicked();
            }
        });
        mLoginButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                onLoginClicked(view);
            }
        });

        return v;
    }

    private void onLoginClicked(View view) {
        // Disabling first blocks repeat taps. Each validation failure below re-enables the button,
        // while the valid path leaves that to doLogin's error callback.
        mLoginButton.setClickable(false);
        mSignupLoginListener.hideErrorMessage();
        Resources res = getResources();

        // Email is checked before password, so only one error message and one highlighted field
        // appear per tap.
        if (!Util.isValidEmail(mEmailView.getText().toString())) {
            mSignupLoginListener.showErrorMessage(res.getString(R.string.error_invalid_email));
            mEmailView.setSelected(true);
            mLoginButton.setClickable(true);
        } else if (!Util.isValidPassword(mPasswordView.getText().toString())) {
            mSignupLoginListener.showErrorMessage(res.getString(R.string.error_weak_password));
            mPasswordView.setSelected(true);
            mLoginButton.setClickable(true);
        } else {
            doLogin();
        }
    }

    /**
     * Reads both fields at call time and configures a Login service from the injector of
     * CalendarApp. getActivity() must still be attached when this runs.
     */
    public void doLogin() {
        Injector injector = ((CalendarApp) getActivity().getApplication()).getInjector();
        Login loginSvc = injector.getInstance(Login.class);
        String email = mEmailView.getText().toString();
        String password = mPasswordView.getText().toString();

        loginSvc.setEmail(email);
        loginSvc.setPassword(password);

        // The delegate shows the spinner in onStart and dismisses it in both onComplete and
        // onError.
        new AsyncServiceExecutor(loginSvc, new AsyncServiceExecutor.ServiceTaskDelegate() {
            @Override
            public void onStart() throws Exception {
                FullscreenSpinnerHelper.show(mParentActivity);
            }

            public void onComplete(Object result) {
                // The isAdded guard avoids touching listeners or views after leaving the
                // activity. On success the button stays disabled, and a null result leaves it
                // disabled.
                if (isAdded()) {
                    FullscreenSpinnerHelper.dismiss();
                    if (null != result) {
                        mSignupLoginListener.onLogin((Member) result);
                    }
                }
            }

            // Only the error path makes the button clickable again, allowing a retry after the
            // inherited handleException has processed the failure.
            public void onError(Exception e) {
                if (isAdded()) {
                    FullscreenSpinnerHelper.dismiss();
                    handleException(e);
                    mLoginButton.setClickable(true);
                }
            }
        }).executeAsync();
    }

    @Override
    protected void highlightErrorField(BcServiceErrorCode error) {
        if (error == BcServiceErrorCode.ACCOUNT_LOCKED) {
            mEmailView.setSelected(true);
        } else if (error == BcServiceErrorCode.LOGIN_FAILED) {
            mPasswordView.setSelected(true);
            mEmailView.setSelected(true);
        }
    }
}
