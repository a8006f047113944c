/*
 * Presents the is_member layout with login and signup options and forwards each tap to the host
 * activity through SignupLoginMenuListener. onAttach captures the host as that listener, and since
 * onAttach runs before onCreateView, the listener is set before either option can be tapped. A
 * host that does not implement the interface fails at attach time with a ClassCastException.
 */
package com.fenvetix.calendarapp.app;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenvetix.calendarapp.R;

public class IsMemberFragment extends BaseFragment {

    ClassConfig mConfig;
    /**
     * The host Activity must implement this interface so this Fragment can notify
     * it to take an appropriate action.
     */
    protected SignupLoginMenuListener mSignupLoginMenuListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        mConfig = ClassConfig.getInstance();
        View v = inflater.inflate(R.layout.is_member, container, false);
        v.findViewById(R.id.login_option).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                onLoginOptionClicked(view);
            }
        });
        v.findViewById(R.id.signup_option).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                onSignupOptionClicked(view);
            }
        });
        return v;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The cast makes implementing SignupLoginMenuListener a hard requirement for any activity
        // hosting this fragment.
        mSignupLoginMenuListener = (SignupLoginMenuListener) activity;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public void onLoginOptionClicked(View view) {
        mSignupLoginMenuListener.onGoToLoginClicked();
    }

    public void onSignupOptionClicked(View view) {
        mSignupLoginMenuListener.onGoToSignupClicked();
    }

    /**
     * No view is wired to this handler in onCreateView, so it runs only when called directly.
     */
    public void onSkipOptionClicked(View view) {
        mSignupLoginMenuListener.onSkipOptionClicked();
    }
}
