/*
 * Implemented by hosts that swap in a new fragment and return the transaction.
 */
package com.fenvetix.calendarapp.app;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

public interface FragmentChangeable {
  FragmentTransaction changeFragment(Fragment newFragment);
}
