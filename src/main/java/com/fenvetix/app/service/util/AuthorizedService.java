/*
 * Runs a BcService on an AsyncServiceExecutor, and when the service fails with an error set
 * carrying AUTH_DENIED, it asks the user to log in again through a ReloginDialog instead of
 * reporting the failure. A successful re-login runs the injected Login service, clears the stored
 * auth-error flag and reruns the same executor, so the caller's delegate hears only the final
 * outcome. Call setService, setContext and setTaskDelegate, and optionally showSpinner, before
 * executeAsync, because executeAsync builds the dialog from the context and wraps the delegate.
 * The original call and any re-login share the spinner flag and message.
 */
package com.fenvetix.app.service.util;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;

import com.fenvetix.app.BaseDatastore;
import com.fenvetix.app.ReloginDialog;
import com.fenvetix.app.service.BcService;
import com.fenvetix.app.service.Login;
import com.fenvetix.app.service.exception.BcServiceErrorCode;
import com.fenvetix.app.service.exception.BcServiceException;
import com.fenvetix.app.service.exception.BcServiceExceptionBase;
import com.fenvetix.app.service.exception.BcServiceExceptionSet;
import com.fenvetix.app.service.util.AsyncServiceExecutor.ServiceTaskDelegate;
import com.fenvetix.app.widget.FullscreenSpinnerHelper;
import com.fenvetix.calendarapp.R;
import com.google.inject.Inject;

@SuppressWarnings("rawtypes")
public class AuthorizedService {
    private Context mCtxt;
    /**
     * Caller's callbacks; every result or error, including a cancelled re-login, is forwarded
     * here.
     */
    private ServiceTaskDelegate mTaskDelegate;
    /**
     * Rebuilt on each executeAsync call, so doRelogin only works after executeAsync has run.
     */
    private ReloginDialog loginDialog;
    /**
     * Kept so a successful re-login can rerun the original service; it is null until executeAsync
     * is first called, which is why the state queries below test it.
     */
    private AsyncServiceExecutor executor;
    private Login mLoginSvc;
    /**
     * Off by default; when on, the spinner shows mSpinnerMsg at the start of the call and of any
     * re-login.
     */
    private boolean mShowSpinner = false;
    private String mSpinnerMsg;
    private BcService mService;

    private static final String LOGTAG = "RELOGIN";

    /**
     * The Login service is reused for every re-login and is given the credentials typed into the
     * dialog.
     */
    @Inject
    public AuthorizedService(Login loginSvc) {
        mLoginSvc = loginSvc;
    }

    public void setService(BcService service) {
        this.mService = service;
    }

    public void setContext(Context context) {
        this.mCtxt = context;
    }

    public void setTaskDelegate(ServiceTaskDelegate taskDelegate) {
        this.mTaskDelegate = taskDelegate;
    }

    public void showSpinner(String message) {
        mShowSpinner = true;
        mSpinnerMsg = message;
    }

    public void noShowSpinner() {
        mShowSpinner = false;
        mSpinnerMsg = null;
    }

    public void executeAsync() {
        // Listeners are attached before the service starts, so the dialog is ready if the first
        // response is an auth denial.
        loginDialog = new ReloginDialog(mCtxt);
        loginDialog.findViewById(R.id.login_dialog_cancel_button)
                .setOnClickListener(new ReLoginCancelClickListener());
        loginDialog.findViewById(R.id.login_dialog_login_button)
                .setOnClickListener(new ReLoginClickListener());

        executor = new AsyncServiceExecutor(mService,
                new ServiceTaskDelegate() {
                    @Override
                    public void onStart() throws Exception {
                        if (mShowSpinner) {
                            FullscreenSpinnerHelper.show(mCtxt, mSpinnerMsg);
                        }
                        // The spinner appears before the caller's onStart runs.
                        mTaskDelegate.onStart();
                    }

                    @Override
                    public void onComplete(Object result) {
                        mTaskDelegate.onComplete(result);
                        if (mShowSpinner) {
                            FullscreenSpinnerHelper.dismiss();
                        }
                    }

                    @Override
                    public void onError(Exception e) {
                        try {
                            // Rethrowing lets the catch clauses dispatch on the exception's type:
                            // an error set carrying AUTH_DENIED starts re-login, and anything else
                            // goes to the caller.
                            throw e;
                        } catch (BcServiceExceptionSet ei) {
                            if (ei.hasErrorCode(BcServiceErrorCode.AUTH_DENIED)) {
                                if (mShowSpinner) {
                                    FullscreenSpinnerHelper.dismiss();
                                }
                                // The caller is not told of the denial here; it later hears either
                                // the rerun's result or, on cancel, an AUTH_DENIED error.
                                doRelogin();
                            } else {
                                if (mShowSpinner) {
                                    FullscreenSpinnerHelper.dismiss();
                                }
                                mTaskDelegate.onError(ei);
                            }
                        } catch (Exception ei) {
                            // Exceptions other than an error set go straight to the caller, before
                            // the spinner is dismissed.
                            mTaskDelegate.onError(ei);
                            if (mShowSpinner) {
                                FullscreenSpinnerHelper.dismiss();
                            }
                        }
                    }
                });
        executor.executeAsync();
    }

    public boolean isRunning() {
        // All three state queries return false before executeAsync has been called.
        return (executor != null && executor.isRunning());
    }

    public boolean isPending() {
        return (executor != null && executor.isPending());
    }

    public boolean isFinished() {
        return (executor != null && executor.isFinished());
    }

    /**
     * Callers can also prompt for credentials directly, but this needs the dialog that
     * executeAsync creates.
     */
    public void doRelogin() {
        loginDialog.show();
        loginDialog.showKeyboard();
    }

    class ReLoginCancelClickListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            loginDialog.hideKeyboard();
            loginDialog.dismiss();
            // Cancelling reports an AUTH_DENIED error to the caller, so the original call ends as
            // a failure.
            mTaskDelegate.onError(new BcServiceException(
                    BcServiceErrorCode.AUTH_DENIED));
        }
    }

    class ReLoginClickListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            // Old messages are cleared so that only problems with this attempt are shown.
            loginDialog.clearErrors();
            String email = loginDialog.getEmail();
            String password = loginDialog.getPassword();
            if (email == null || password == null) {
                loginDialog.showError(mCtxt
                        .getString(R.string.error_missing_email_password));
            }
            // A missing email takes precedence: with both fields null, the shared message appears
            // and only the email field is highlighted.
            if (email == null) {
                loginDialog.highlightEmail();
            } else if (password == null) {
                loginDialog.highlightPassword();
            } else {
                // The Login service runs only when both fields are present, and its credentials
                // are set just before it runs.
                mLoginSvc.setEmail(email);
                mLoginSvc.setPassword(password);
                new AsyncServiceExecutor(
                        mLoginSvc,
                        new ServiceTaskDelegate() {
                            @Override
                            public void onStart() {
                                loginDialog.hideKeyboard();
                                if (mShowSpinner) {
                                    FullscreenSpinnerHelper.show(mCtxt, mSpinnerMsg);
                                }
                                Log.e(LOGTAG, "starting re-login");
                            }

                            @Override
                            public void onComplete(Object result) {
                                Log.e(LOGTAG, "completed re-login");
                                loginDialog.dismiss();

                                // The auth-error flag is cleared before the original service
                                // reruns.
                                BaseDatastore.getInstance(mCtxt)
                                        .setUserIsInAuthErrorState(false);

                                // Reruns the original service through the same executor and
                                // delegate wrapper, so another AUTH_DENIED would open the dialog
                                // again.
                                executor.executeAsync();
                            }

                            @Override
                            public void onError(Exception e) {
                                Log.e(LOGTAG, "exception in re-login");
                                try {
                                    throw e;
                                } catch (BcServiceExceptionBase bce) {
                                    if (BcServiceErrorCode.LOGIN_FAILED == bce
                                            .getErrorCode()) {
                                        // Wrong credentials keep the dialog open with the password
                                        // highlighted so the user can retry; the caller is not
                                        // told.
                                        if (mShowSpinner) {
                                            FullscreenSpinnerHelper.dismiss();
                                        }
                                        Log.e(LOGTAG,
                                                "login failed in re-login");
                                        loginDialog.highlightPassword();
                                        loginDialog
                                                .showError(mCtxt
                                                        .getString(R.string.error_invalid_password));
                                    } else {
                                        // Any other failure closes the dialog and ends the
                                        // original call with that error.
                                        Log.e(LOGTAG,
                                                "exception in re-login, passing on to caller");
                                        loginDialog.hideKeyboard();
                                        loginDialog.dismiss();
                                        mTaskDelegate.onError(bce);
                                        if (mShowSpinner) {
                                            FullscreenSpinnerHelper.dismiss();
                                        }
                                    }
                                } catch (Exception ei) {
                                    Log.e(LOGTAG,
                                            "exception in re-login, passing on to caller");
                                    loginDialog.hideKeyboard();
                                    loginDialog.dismiss();
                                    mTaskDelegate.onError(ei);
                                    if (mShowSpinner) {
                                        FullscreenSpinnerHelper.dismiss();
                                    }
                                }
                            }
                        }).executeAsync();
            }
        }
    }
}
