/*
 * Runs a service call in the background behind a fullscreen spinner and passes start, result and
 * error on to the caller's delegate, except when the call fails with an authorization-denied
 * error. In that case it shows a relogin dialog instead of reporting the error. The dialog's login
 * button runs a separate login service and, on success, runs the original call again through the
 * same executor, while cancelling reports the denial to the caller. The dialog, its button
 * listeners and the executor are all set up in the constructor, so executeAsync can be called
 * right after construction.
 */
package com.fenvetix.mybabytoday.app.service;

import android.content.Context;
import android.util.Log;
import android.view.View;

import com.fenvetix.app.service.AsyncServiceExecutor;
import com.fenvetix.app.service.BcService;
import com.fenvetix.app.service.Login;
import com.fenvetix.app.service.exception.BcServiceErrorCode;
import com.fenvetix.app.service.exception.BcServiceException;
import com.fenvetix.app.widget.FullscreenSpinnerHelper;
import com.fenvetix.mybabytoday.R;
import com.fenvetix.mybabytoday.app.ReloginDialog;

public class AuthorizedService {

	/**
	 * Runs the wrapped service and is reused after a successful relogin, so the original call is
	 * retried.
	 */
	private AsyncServiceExecutor executor;
	/**
	 * The caller's delegate, which the wrapping delegate forwards to and which the relogin
	 * listeners report cancellation and non-login failures to.
	 */
	private AsyncServiceExecutor.ServiceTaskDelegate taskDelegate;

	private Context context;
	
	private BcService service;
	private ReloginDialog loginDialog;
	private static final String LOGTAG = "RELOGIN";

	public AuthorizedService(final Context context, final BcService service,
			AsyncServiceExecutor.ServiceTaskDelegate taskDelegate) {
		this.taskDelegate = taskDelegate;
		this.context = context;
		this.service = service;
		
		this.loginDialog = new ReloginDialog(this.context);
		this.loginDialog.findViewById(R.id.login_dialog_cancel_button)
				.setOnClickListener(new ReLoginCancelClickListener());
		this.loginDialog.findViewById(R.id.login_dialog_login_button)
				.setOnClickListener(new ReLoginClickListener());

		executor = new AsyncServiceExecutor(this.service,
				new AsyncServiceExecutor.ServiceTaskDelegate() {
					@Override
					public void onStart() throws Exception {
						FullscreenSpinnerHelper.show(context);
						AuthorizedService.this.taskDelegate.onStart();
					}

					@Override
					public void onComplete(Object result) {
						AuthorizedService.this.taskDelegate.onComplete(result);
						FullscreenSpinnerHelper.dismiss();
					}

					@Override
					public void onError(Exception e) {
						// Rethrowing lets the catch clauses sort the error by type.
						try {
							throw e;
						} 
						catch (BcServiceException ei) {
							// An auth denial is not forwarded: the spinner closes and the user is
							// asked to log in again, so the caller learns of the error only if
							// relogin is cancelled or fails for another reason.
							if (ei.hasErrorCode(BcServiceErrorCode.AUTH_DENIED)) {
								FullscreenSpinnerHelper.dismiss();
								doRelogin();
							} else {
								AuthorizedService.this.taskDelegate.onError(ei);
								FullscreenSpinnerHelper.dismiss();
							}
						} catch (Exception ei) {
							AuthorizedService.this.taskDelegate.onError(ei);
							FullscreenSpinnerHelper.dismiss();
						}
					}
				});
	}

	public void executeAsync() {
		executor.executeAsync();
	}

	public boolean isRunning() {
		return null != executor && executor.isRunning();
	}

	public boolean isPending() {
		return null != executor && executor.isPending();
	}

	public boolean isFinished() {
		return null != executor && executor.isFinished();
	}

	public void doRelogin() {
		this.loginDialog.show();
		this.loginDialog.showKeyboard();
	}

	class ReLoginCancelClickListener implements android.view.View.OnClickListener {
		@Override
		public void onClick(View v) {
			loginDialog.hideKeyboard();
			loginDialog.dismiss();
			// Cancelling reports the original denial to the caller as an AUTH_DENIED error.
			taskDelegate.onError(new BcServiceException(BcServiceErrorCode.AUTH_DENIED));
		}
	}

	class ReLoginClickListener implements android.view.View.OnClickListener {

		@Override
		public void onClick(View v) {
			loginDialog.clearErrors();

			String email = loginDialog.getEmail();
			String passwd = loginDialog.getPassword();

			// A missing email and a missing password show the same message, but only one field is
			// highlighted, with email checked first.
			if (email == null || passwd == null){
				loginDialog.showError(context.getString(R.string.error_missing_email_password));
			}

			if (email == null) {
				// there's no email
				loginDialog.highlightEmail();
			} else if (passwd == null) {
				// there is email, but no password
				loginDialog.highlightPassword();
			} else {
				
				BcService loginSvc = new Login(email, passwd);
				AsyncServiceExecutor asyncLoginSvc = new AsyncServiceExecutor(
						loginSvc,
						new AsyncServiceExecutor.ServiceTaskDelegate() {
							@Override
							public void onStart() {
								loginDialog.hideKeyboard();
								FullscreenSpinnerHelper.show(context);
								Log.e(LOGTAG, "starting re-login");
							}

							@Override
							public void onComplete(Object result) {
								Log.e(LOGTAG, "completed re-login");
								loginDialog.dismiss();
								// Login succeeded, so the original service runs again through the
								// same executor and its wrapping delegate.
								executor.executeAsync();
							}

							@Override
							public void onError(Exception e) {

								Log.e(LOGTAG, "exception in re-login");
								try {
									throw e;
								} catch (BcServiceException ex) {
									// A wrong password keeps the dialog open with an error so the
									// user can try again.
									if (BcServiceErrorCode.LOGIN_FAILED == ex
											.getErrorCode()) {
										FullscreenSpinnerHelper.dismiss();
										Log.e(LOGTAG, "login failed in re-login");
										loginDialog.highlightPassword();
										loginDialog.showError(context.getString(R.string.error_invalid_password));
									} else {
										// unknown error!
										// close down the ui and send this failure on to the caller
										Log.e(LOGTAG, "exception in re-login, passing on to caller");
										loginDialog.hideKeyboard();
										// Any other failure closes the dialog and passes the error
										// on to the caller.
										loginDialog.dismiss();
										taskDelegate.onError(ex);
										FullscreenSpinnerHelper.dismiss();
									}
								} catch (Exception ex) {
									// unknown error!
									// close down the ui and send this failure on to the caller
									Log.e(LOGTAG, "exception in re-login, passing on to caller");
									loginDialog.hideKeyboard();
									loginDialog.dismiss();
									taskDelegate.onError(ex);
									FullscreenSpinnerHelper.dismiss();
								}
							}
						});
				asyncLoginSvc.executeAsync();
			}

		}
	}
}
