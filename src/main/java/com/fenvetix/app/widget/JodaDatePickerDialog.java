/*
 * Adapts the platform date picker dialog to Joda DateTime values. The two Joda constructors wrap
 * the caller's listener in a platform listener that turns the picked year, month and day into a
 * DateTime at midnight, and they convert the initial date the other way. The platform picker
 * counts months from 0 and Joda from 1, so each conversion adds or subtracts one. The third
 * constructor passes a platform listener and raw values straight through.
 */
package com.fenvetix.app.widget;

import android.app.DatePickerDialog;
import android.content.Context;
import android.widget.DatePicker;

import org.joda.time.DateTime;

public class JodaDatePickerDialog extends DatePickerDialog {

  public interface OnJodaDateSetListener {
    /**
     * @param view The view associated with this listener
     * @param date The new joda DateTime object
     */
    void onDateSet(DatePicker view, DateTime date);
  }

  public static class BugFixedOnJodaDateSetListener implements OnJodaDateSetListener {
    private final OnJodaDateSetListener mCallback;
    private boolean alreadyCalled = false;

    public BugFixedOnJodaDateSetListener(OnJodaDateSetListener callback) {
      mCallback = callback;
    }

    @Override
    public void onDateSet(DatePicker datePicker, DateTime date) {
      alreadyCalled = true;
      mCallback.onDateSet(datePicker, date);
    }
  }

  public JodaDatePickerDialog(
      Context context,
      final OnJodaDateSetListener callBack,
      DateTime initialDate) {
    // initialDate must not be null. A Joda month of 3 starts the picker at 2.
    super(
        context,
        new DatePickerDialog.OnDateSetListener() {
          @Override
          public void onDateSet(DatePicker datePicker, int year, int month, int day) {
            // Picker month 2 becomes Joda month 3, and the time is 00:00 in the default time zone.
            callBack.onDateSet(datePicker, new DateTime(year, month + 1, day, 0, 0));
          }
        },
        initialDate.getYear(),
        initialDate.getMonthOfYear() - 1,
        initialDate.getDayOfMonth());
  }

  /**
   * Unlike the constructor above, the initial month here is already in the picker's 0-based form
   * and is not converted.
   */
  public JodaDatePickerDialog(
      Context context,
      int theme,
      final OnJodaDateSetListener callBack,
      int initialYear,
      int initialMonthOfYear,
      int initialDayOfMonth) {
    super(
        context,
        theme,
        new DatePickerDialog.OnDateSetListener() {
          @Override
          public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            callBack.onDateSet(view, new DateTime(year, monthOfYear + 1, dayOfMonth, 0, 0));
          }
        },
        initialYear,
        initialMonthOfYear,
        initialDayOfMonth);
  }

  public JodaDatePickerDialog(
      Context context,
      DatePickerDialog.OnDateSetListener callBack,
      int year,
      int monthOfYear,
      int dayOfMonth) {
    super(context, callBack, year, monthOfYear, dayOfMonth);
  }

  /**
   * The empty body means the base dialog's own stop handling does not run when the dialog stops.
   */
  @Override
  protected void onStop() {}

  /*
   * -------------------------------------------------------------------------------------------------------------------------------
   * Helper methods
   * -------------------------------------------------------------------------------------------------------------------------------
   */

  /**
   * Sets the current date.
   *
   * @param date The date.
   */
  public void updateDate(DateTime date) {
    // The month is converted back to the picker's 0-based form, so Joda month 12 is passed as 11.
    super.updateDate(date.getYear(), date.getMonthOfYear() - 1, date.getDayOfMonth());
  }
}
