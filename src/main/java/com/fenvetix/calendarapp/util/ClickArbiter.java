/*
 * A shared can-click flag that link spans clear and click listeners read and reset.
 */
package com.fenvetix.calendarapp.util;

public interface ClickArbiter {
  public boolean getCanClick();
  public void setCanClick(boolean setCanClick);
}
