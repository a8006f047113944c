/*
 * Android dialog for re-entering a password: the email field is filled from the stored member and
 * cannot be typed into, and the password field takes focus. Callers read the entered values
 * through the getters and mark bad fields with the error and highlight methods, and clearErrors
 * undoes both. Showing and hiding the keyboard is posted through a Handler, so it runs after the
 * current message finishes.
 */
package com.fenvetix.app;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.text.InputType;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.fenvetix.calendarapp.R;

public class ReloginDialog extends Dialog {

    private TextView emailView;
    private TextView passwordView;
    private TextView errorView;
    /**
     * Kept for the input method service lookups in the keyboard methods.
     */
    private Context context;

    public ReloginDialog(Context c) {
        super(c);
        context = c;
        setTitle(R.string.login_header);
        // The layout must be set before the findViewById calls below, or they return null.
        setContentView(R.layout.login_dialog);
        emailView = (TextView) findViewById(R.id.login_dialog_email);
        // disable the email for now
        emailView.setInputType( InputType.TYPE_NULL );
        passwordView = (TextView) findViewById(R.id.login_dialog_password);
        passwordView.requestFocus();
        errorView = (TextView) findViewById(R.id.login_dialog_error);
        // The datastore must hold a member when the dialog is built; setEmail can still replace
        // this value later.
        emailView.setText(BaseDatastore.getInstance(context).getMember().getEmailAddress());
    }

    @Override
    public void show() {
        super.show();
    }

    // posted to the handler so the keyboard is shown on a later pass of the message loop
    public void showKeyboard() {
        // Handler() binds to the calling thread's Looper, so both keyboard methods must be called
        // from a Looper thread such as the UI thread.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                ((InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput( passwordView, InputMethodManager.SHOW_FORCED );
            }
        });
    }

    public void hideKeyboard() {
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                ((InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow( passwordView.getWindowToken(), 0 );
            }
        });
    }

    public String getEmail() {
        CharSequence c = emailView.getText();
        // Null text stays null rather than becoming an empty string.
        return c == null ? null : c.toString();
    }

    public void setEmail( String email ) {
        emailView.setText( email );
    }

    public String getPassword() {
        CharSequence c = passwordView.getText();
        return c == null ? null : c.toString();
    }

    public void setPassword( String password ) {
        passwordView.setText( password );
    }

    public void showError( String error ) {
        errorView.setText(error);
        errorView.setVisibility(View.VISIBLE);
    }

    public void clearErrors() {
        errorView.setText("");
        // GONE rather than INVISIBLE, so the hidden error takes no layout space.
        errorView.setVisibility(View.GONE);
        unHighlighEmail();
        unHighlightPassword();
    }

    public void highlightEmail() {
        // The selected state lets state-list drawables mark the field, and it lasts until the
        // matching unhighlight call or clearErrors.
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
