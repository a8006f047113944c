/*
 * Holds the shared can-click flag in memory, starting as true.
 */
package com.fenvetix.calendarapp.util;

public class BaseClickArbiter implements ClickArbiter {

  private boolean mCanClick = true;
  
  @Override
  public boolean getCanClick() {
    return mCanClick;
  }

  @Override
  public void setCanClick(boolean canClick) {
    mCanClick = canClick;
  }

}
