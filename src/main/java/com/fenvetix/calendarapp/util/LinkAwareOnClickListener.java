/*
 * Base click listener that runs its subclass action only while the shared arbiter allows clicks.
 * It then always sets the flag back to true, so a click suppressed by a link span affects only
 * that one tap.
 */
package com.fenvetix.calendarapp.util;

import android.view.View;

public abstract class LinkAwareOnClickListener implements View.OnClickListener {

  private final ClickArbiter mClickArbiter;
  
  
  protected LinkAwareOnClickListener(ClickArbiter clickArbiter) {
    // The arbiter must not be null, because onClick calls it on every tap.
    mClickArbiter = clickArbiter;
  }
  

  @Override
  public final void onClick(final View v) {
    if (mClickArbiter.getCanClick()) {
      actualOnClick(v);
    }
    mClickArbiter.setCanClick(true);
  }
  
  
  public abstract void actualOnClick(final View v);
}
