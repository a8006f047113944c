package com.fenvetix.calendarapp.app.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.fenvetix.calendarapp.app.BaseFragmentActivity;

/**
 * Shows any fragment, given by class name and arguments, as a screen of its own.
 */
public class EasyFragmentActivity extends BaseFragmentActivity {

    private static final String EXTRA_FRAGMENT_CLASS = "EXTRA_FRAGMENT_CLASS";
    private static final String EXTRA_TITLE_RES = "EXTRA_TITLE_RES";
    private static final String EXTRA_FRAGMENT_ARGS = "EXTRA_FRAGMENT_ARGS";

    /**
     * @param titleRes the screen title, or 0 to leave the title to the fragment
     * @param args the fragment's arguments, may be null
     */
    public static Intent getLaunchIntent(Context context, String fragmentClassName, int titleRes, Bundle args) {
        Intent intent = new Intent(context, EasyFragmentActivity.class);
        intent.putExtra(EXTRA_FRAGMENT_CLASS, fragmentClassName);
        intent.putExtra(EXTRA_TITLE_RES, titleRes);
        // A null bundle stays null. getBundleExtra then returns null, and the fragment gets no
        // arguments.
        intent.putExtra(EXTRA_FRAGMENT_ARGS, args);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 0 is also the default, so an intent without this extra leaves the title alone.
        int titleRes = getIntent().getIntExtra(EXTRA_TITLE_RES, 0);
        if (titleRes != 0) {
            setTitleWithFont(getString(titleRes));
        }
    }

    @Override
    public Fragment getFragment() {
        // The class name must name a Fragment subclass with a public no-argument constructor.
        // Fragment.instantiate creates it by reflection and throws otherwise.
        return Fragment.instantiate(this, getIntent().getStringExtra(EXTRA_FRAGMENT_CLASS),
                getIntent().getBundleExtra(EXTRA_FRAGMENT_ARGS));
    }
}
