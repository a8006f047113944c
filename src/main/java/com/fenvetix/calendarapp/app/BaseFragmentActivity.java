package com.fenvetix.calendarapp.app;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.fenvetix.calendarapp.R;

/**
 * An activity that shows one fragment, the one getFragment makes, filling the screen.
 */
public abstract class BaseFragmentActivity extends BaseActivity {

    public abstract Fragment getFragment();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_container);
        // After a re-creation the fragment manager restores the fragment itself.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_container, getFragment())
                    .commit();
        }
    }
}
