package com.fenvetix.calendarapp.app;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

/**
 * An activity whose layout has a container for fragments; changeFragment swaps the fragment in it.
 */
public abstract class BaseFragmentHolderActivity extends BaseActivity implements FragmentChangeable {

    protected abstract int getFragmentContainerId();

    /**
     * Returns the transaction uncommitted, so the caller can add to it before committing.
     */
    @Override
    public FragmentTransaction changeFragment(Fragment newFragment) {
        return getSupportFragmentManager().beginTransaction()
                .replace(getFragmentContainerId(), newFragment);
    }
}
