package com.fenvetix.app.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A modal "loading" dialog over the whole screen: a spinner with a message under it, which the
 * user cannot cancel.
 */
public class FullscreenProgressDialog extends Dialog {

    private final TextView mMessageView;
    private String mMessage;

    public FullscreenProgressDialog(Context context, String msg) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        setCancelable(false);

        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER);
        content.setBackgroundColor(0x99000000);

        ProgressBar spinner = new ProgressBar(context);
        spinner.setIndeterminate(true);
        content.addView(spinner);

        mMessageView = new TextView(context);
        mMessageView.setTextColor(Color.WHITE);
        mMessageView.setGravity(Gravity.CENTER);
        content.addView(mMessageView);

        setContentView(content, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        setMessage(msg);
    }

    /**
     * A null message shows no text.
     */
    public void setMessage(String msg) {
        mMessage = msg != null ? msg : "";
        mMessageView.setText(mMessage);
    }

    /**
     * Never null: "" when no message is set.
     */
    public String getMessage() {
        return mMessage;
    }
}
