package com.fenvetix.calendarapp.app.model;

import android.content.Context;
import android.widget.AdapterView;
import android.widget.Spinner;

/**
 * A dialog-mode Spinner that is never added to a layout; a row of the screen opens it with
 * performClick(). A spinner that is not laid out never reports a selection to its
 * OnItemSelectedListener, so the listener given to setListener is told of every selection made
 * after it is set, also when the same item is chosen again.
 */
public class CustomSpinner extends Spinner {

    private AdapterView.OnItemSelectedListener mListener;

    public CustomSpinner(Context context) {
        // In dialog mode, performClick shows the choices as a dialog, which a spinner that is not
        // laid out can still open.
        super(context, Spinner.MODE_DIALOG);
    }

    public void setListener(AdapterView.OnItemSelectedListener listener) {
        mListener = listener;
    }

    @Override
    public void setSelection(int position) {
        // Super runs first, so the listener sees the new selection. getSelectedView may be null,
        // because the spinner has no laid-out children.
        super.setSelection(position);
        if (mListener != null) {
            // This is called on every setSelection, even when the position has not changed.
            mListener.onItemSelected(this, getSelectedView(), position, getItemIdAtPosition(position));
        }
    }
}
