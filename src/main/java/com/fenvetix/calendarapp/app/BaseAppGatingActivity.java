/*
 * Base screen for gating flows. It installs a shared container layout and keeps its error text
 * view for subclasses to show or clear messages. It also wires the terms and privacy links, and a
 * forgot-password action, to open WebContentActivity on a URL taken from string resources.
 */
package com.fenvetix.calendarapp.app;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.fenvetix.calendarapp.R;

public abstract class BaseAppGatingActivity extends BaseActivity {

    public static final String SESSION_START_ACTION = "BcSessionStartAction";
    public static final String SESSION_END_ACTION = "BcSessionEndAction";

    public boolean mShouldFinish = true;
    private TextView mErrorView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before the findViewById calls below. Otherwise they return null,
        // and the listener setup throws.
        setContentView(R.layout.app_gating_container);

        mErrorView = (TextView) findViewById(R.id.app_gating_error);

        findViewById(R.id.setup_terms_policy_link).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                termsClicked(view);
            }
        });

        findViewById(R.id.setup_privacy_policy_link).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                privacyPolicyClicked(view);
            }
        });
    }

    public void showErrorMessage(String message) {
        // The null check makes calls made before onCreate, or with a layout lacking this view, do
        // nothing.
        if (mErrorView != null) {
            mErrorView.setText(message);
            mErrorView.setVisibility(View.VISIBLE);
        }
    }

    public void hideErrorMessage() {
        if (mErrorView != null) {
            // GONE, unlike INVISIBLE, also frees the view's layout space. The text is cleared so
            // stale messages never reappear.
            mErrorView.setText("");
            mErrorView.setVisibility(View.GONE);
        }
    }

    public void onGoToForgotPasswordClicked() {
        Intent i = new Intent(getBaseContext(), WebContentActivity.class);
        // Unlike the terms and privacy links, this passes no tracking page name extra.
        i.putExtra("url", getResources().getString(R.string.forgot_password));
        startActivity(i);
    }

    protected void privacyPolicyClicked(View view) {
        Intent i = new Intent(getBaseContext(), WebContentActivity.class);
        i.putExtra("url", getResources().getString(R.string.privacy_policy_url));
        i.putExtra("extra_tracking_page_name", "Privacy Policy");
        startActivity(i);
    }

    protected void termsClicked(View view) {
        Intent i = new Intent(getBaseContext(), WebContentActivity.class);
        i.putExtra("url", getResources().getString(R.string.terms_url));
        i.putExtra("extra_tracking_page_name", "Terms of Use");
        startActivity(i);
    }

}
