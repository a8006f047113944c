/*
 * Hosts the Joda date picker dialog in a support dialog fragment so that it survives recreation.
 * The title and initial date are written to the saved state and read back in onCreate, and
 * onCreateDialog then uses them to build the dialog. Start and stop are also reported to the
 * monitoring agent's application state monitor.
 */
package com.fenvetix.app.widget;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.newrelic.agent.android.api.v2.TraceFieldInterface;
import com.newrelic.agent.android.background.ApplicationStateMonitor;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.newrelic.agent.android.tracing.Trace;

import org.joda.time.DateTime;

@Instrumented public class JodaDatePickerDialogFragment extends DialogFragment
     implements TraceFieldInterface {

  /**
   * This trace slot is set by the monitoring agent through the interface method below.
   */
  public Trace _nr_trace;

  public void _nr_setTrace(Trace trace) {
    try {
      _nr_trace = trace;
    } catch (Exception e) {

    }
  }

  private String mTitle;
  private JodaDatePickerDialog.OnJodaDateSetListener mDateSetListener;
  private DateTime mInitalDate;

  private static final String KEY_TITLE = "title";
  private static final String KEY_INITIAL_DATE = "initial_date";

  /**
   * The system uses this constructor when it recreates the fragment, and onCreate then fills the
   * fields from saved state.
   */
  public JodaDatePickerDialogFragment() {
  }

  public JodaDatePickerDialogFragment(
      JodaDatePickerDialog.OnJodaDateSetListener dateSetListener,
      DateTime initalDate) {
    this(null, dateSetListener, initalDate);
  }

  public JodaDatePickerDialogFragment(
      String title,
      JodaDatePickerDialog.OnJodaDateSetListener dateSetListener,
      DateTime initalDate) {
    this.mTitle = title;
    this.mDateSetListener = dateSetListener;
    this.mInitalDate = initalDate;
  }

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Only the title and initial date come back from the bundle, because the listener is not part
    // of the saved state.
    if (savedInstanceState != null) {
      mTitle = savedInstanceState.getString(KEY_TITLE);
      mInitalDate = (DateTime) savedInstanceState.getSerializable(KEY_INITIAL_DATE);
    }
  }

  @Override public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putString(KEY_TITLE, mTitle);
    outState.putSerializable(KEY_INITIAL_DATE, mInitalDate);
  }

  @Override public Dialog onCreateDialog(Bundle savedInstanceState) {
    JodaDatePickerDialog pickerDialog = new JodaDatePickerDialog(
        getActivity(),
        mDateSetListener,
        mInitalDate);
    // With no title, the dialog keeps its default one.
    if (mTitle != null) pickerDialog.setTitle(mTitle);
    return pickerDialog;
  }

  @Override public void onStart() {
    super.onStart();
    ApplicationStateMonitor.getInstance().activityStarted();
  }

  @Override public void onStop() {
    super.onStop();
    ApplicationStateMonitor.getInstance().activityStopped();
  }
}
