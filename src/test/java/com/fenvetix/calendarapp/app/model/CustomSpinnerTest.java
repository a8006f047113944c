/*
 * Checks that a CustomSpinner not attached to any window passes each selection to the listener
 * given through setListener, including a repeat of the item that is already selected.
 */
package com.fenvetix.calendarapp.app.model;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CustomSpinnerTest {

    @Test
    public void aSpinnerOutsideAnyLayoutReportsEveryChoice() {
        CustomSpinner spinner = new CustomSpinner(RuntimeEnvironment.getApplication());
        spinner.setAdapter(new ArrayAdapter<String>(RuntimeEnvironment.getApplication(),
                android.R.layout.simple_spinner_item, new String[] { "On", "Off" }));
        // Made before the listener exists, so the two reports asserted below can only come from
        // the two later calls.
        spinner.setSelection(0);
        final List<Integer> chosen = new ArrayList<Integer>();
        spinner.setListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                chosen.add(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // What the spinner's dialog does when the user taps an item.
        spinner.setSelection(1);
        // The same position again: the test requires this repeat to reach the listener too, which
        // the count of 2 below checks.
        spinner.setSelection(1);

        assertEquals(2, chosen.size());
        assertEquals(1, (int) chosen.get(1));
    }
}
