/*
 * Static factories for alert dialogs that cannot be cancelled and have a single Ok button whose
 * click can be forwarded to a callback. The two-argument newDialog sets an info icon and uses the
 * app's short name as title. newErrorDialog builds on it and then swaps in an alert icon and the
 * title Error. The overload that takes a title sets no icon.
 */
package com.fenvetix.app;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.fenvetix.calendarapp.R;

public class OkDialog {
    /**
     * The private constructor leaves the static methods as the only way to use the class.
     */
    private OkDialog(){}

    public static AlertDialog newErrorDialog(Context ctxt, String message, DialogInterface.OnClickListener callback) {
        AlertDialog dialog = newDialog(ctxt, message, callback);
        // Set on the built dialog, replacing the info icon and app-name title that newDialog
        // applied.
        dialog.setIcon(android.R.drawable.ic_dialog_alert);
        dialog.setTitle("Error") ;

        return dialog;
    }

    public static AlertDialog newDialog(Context ctxt, String message, DialogInterface.OnClickListener callback) {
        int icon = android.R.drawable.ic_dialog_info;
        String title = ctxt.getResources().getString(R.string.app_short_name);
        // Not cancelable, so back presses and outside taps leave the dialog open and Ok is the
        // only way to close it.
        boolean cancelable = false;

        // With no callback the button gets a null listener, so a tap just dismisses the dialog.
        DialogInterface.OnClickListener listener = null;
        if (callback != null) {
            listener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (callback != null) {
                        callback.onClick(dialog, which);
                    }
                }
            };
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(ctxt)
                .setIcon(icon)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(cancelable)
                .setPositiveButton("Ok", listener);

        return builder.create();
    }

    /**
     * Works like the two-argument overload, but the caller supplies the title and no icon is set.
     */
    public static AlertDialog newDialog(Context ctxt, String title, String message, DialogInterface.OnClickListener callback) {
        boolean cancelable = false;

        DialogInterface.OnClickListener listener = null;
        if (callback != null) {
            listener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (callback != null) {
                        callback.onClick(dialog, which);
                    }
                }
            };
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(ctxt)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(cancelable)
                .setPositiveButton("Ok", listener);

        return builder.create();
    }
}
