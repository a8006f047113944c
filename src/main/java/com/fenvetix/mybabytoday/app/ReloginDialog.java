/*
 * Provides a login dialog for re-entering a password. The email field is filled from the stored
 * member and cannot be edited. Callers read the credentials through the getters, report failures
 * with showError and the highlight methods, and reset all of these with clearErrors.
 */
package com.fenvetix.mybabytoday.app;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.text.InputType;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.fenvetix.mybabytoday.R;

public class ReloginDialog extends Dialog {

	private Context context;
	private TextView emailView;
	private TextView passwordView;
	private TextView errorView;

	public ReloginDialog(Context context) {
		super(context);
		this.context = context;

		setTitle(R.string.login_header);
		setContentView(R.layout.login_dialog);

		emailView = (TextView) findViewById(R.id.login_dialog_email);
		emailView.setInputType(InputType.TYPE_NULL); // make un-editable. Email address wont change
		passwordView = (TextView) findViewById(R.id.login_dialog_password);
		passwordView.requestFocus();
		errorView = (TextView) findViewById(R.id.login_dialog_error);

		emailView.setText(BabyDatastore.getInstance(context).getMember().getEmailAddress());
	}

	@Override
	public void show() {
		super.show();
	}

	/**
	 * The request is posted to a Handler so it runs after the current message, such as after the
	 * dialog window has been shown. The calling thread needs a Looper.
	 */
	public void showKeyboard() {
		new Handler().post(new Runnable() {
			@Override
			public void run() {
				InputMethodManager mgr = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
				mgr.showSoftInput(passwordView, InputMethodManager.SHOW_FORCED);
			}
		});
	}

	public void hideKeyboard() {
		new Handler().post(new Runnable() {
			@Override
			public void run() {
				InputMethodManager mgr = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
				mgr.hideSoftInputFromWindow(passwordView.getWindowToken(), 0);
			}
		});
	}

	public String getEmail() {
		CharSequence c = emailView.getText();
		return c == null ? null : c.toString();
	}

	public void setEmail(String email) {
		emailView.setText(email);
	}

	public String getPassword() {
		CharSequence c = passwordView.getText();
		return c == null ? null : c.toString();
	}

	public void setPassword(String password) {
		passwordView.setText(password);
	}

	public void showError(String error) {
		errorView.setText(error);
		errorView.setVisibility(View.VISIBLE);
	}

	/**
	 * Hides the error line and clears the selected state on both fields that the highlight methods
	 * set.
	 */
	public void clearErrors() {
		errorView.setText("");
		errorView.setVisibility(View.GONE);
		unHighlighEmail();
		unHighlightPassword();
	}

	public void highlightEmail() {
		emailView.setSelected(true);
	}

	public void highlightPassword() {
		passwordView.setSelected(true);
	}

	public void unHighlighEmail() {
		emailView.setSelected(false);
	}

	public void unHighlightPassword() {
		passwordView.setSelected(false);
	}
}
