/*
 * Turns failures from signup or login service calls into user feedback for a fragment whose host
 * activity acts as its SignupLoginListener. Subclasses pass whatever their request threw to
 * handleException. Service error codes are highlighted on the form through the subclass's
 * highlightErrorField, and their messages are shown by the listener. I/O and other failures open
 * an error dialog instead. The full-screen spinner is dismissed when the fragment is destroyed.
 */
package com.fenvetix.calendarapp.app;

import android.app.Activity;
import android.util.Log;

import com.fenvetix.app.OkDialog;
import com.fenvetix.app.service.exception.BcServiceErrorCode;
import com.fenvetix.app.service.exception.BcServiceException;
import com.fenvetix.app.service.exception.BcServiceExceptionSet;
import com.fenvetix.app.widget.FullscreenSpinnerHelper;
import com.fenvetix.calendarapp.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public abstract class BaseSignupLoginFragment extends BaseFragment {

    private final String LOGTAG = getClass().getName();

    private SignupLoginListener mSignupLoginListener;

    private ThemeConfig mThemeConfig;

    /**
     * Called when a fragment is first attached to its activity.
     * {@link #onCreate(Bundle)} will be called after this.
     */
    @Override
    public void onAttach(Activity activity) {

        // Always call through to super class first.
        super.onAttach(activity);

        // The host activity must implement SignupLoginListener; any other host makes this cast
        // throw ClassCastException when the fragment attaches.
        mSignupLoginListener = (SignupLoginListener) activity;
    }

    /**
     * An answer that comes after the screen has gone no longer dismisses the spinner, so it goes
     * with the screen.
     */
    @Override
    public void onDestroy() {
        FullscreenSpinnerHelper.dismiss();
        super.onDestroy();
    }

    private void handleFieldError(BcServiceErrorCode error) {
        highlightErrorField(error);
        mSignupLoginListener.showErrorMessage(getString(error.getMessageId()));
    }

    /**
     * Highlights every field named in the set and shows all their messages as one text, one per
     * line: for two codes with messages A and B the listener gets A and B on two lines, because
     * the substring cuts the trailing newline.
     */
    private void handleFieldError(Set<BcServiceErrorCode> errors) {

        List<String> messages = new ArrayList<String>(errors.size());

        for (BcServiceErrorCode e : errors) {
            highlightErrorField(e);
            messages.add(getString(e.getMessageId()));
        }
        StringBuilder sb = new StringBuilder();
        for (String m : messages) {
            sb.append(m + "\n");
        }
        mSignupLoginListener.showErrorMessage(sb.substring(0, sb.length() - 1));
    }

    protected void handleException(Exception exception) {
        try {
            // Rethrowing lets the catch clauses below choose a handler by the exception's runtime
            // type; they are tried in order, so the two service types and IOException must stay
            // ahead of the catch-all Exception.
            throw exception;
        } catch (BcServiceException e) {
            handleFieldError(e.getErrorCode());
        } catch (BcServiceExceptionSet e) {
            handleFieldError(e.getErrorCodes());
        }
        catch (IOException e) {
            // A failure while building or showing the dialog is only logged, so handleException
            // does not throw out of these branches.
            try {
                OkDialog.newErrorDialog(getActivity(), getString(R.string.no_network_msg_login_reg), null).show();
            }
            catch (Exception ed) {
                Log.e(LOGTAG, "Failed to show error dialog: " + ed.getMessage());
            }
            Log.e("App", "Got IO Exception on login / reg. Assuming network error");
        } catch (Exception e) {
            try {
                OkDialog.newErrorDialog(getActivity(), getString(BcServiceErrorCode.UNKNOWN.getMessageId()), null).show();
            }
            catch (Exception ed) {
                Log.e(LOGTAG, "Failed to show error dialog: " + ed.getMessage());
            }
            Log.e("App", "Got unknown exception on login / reg");
        }
    }

    protected abstract void highlightErrorField(BcServiceErrorCode errorCode);
}
