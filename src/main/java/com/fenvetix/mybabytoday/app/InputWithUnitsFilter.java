package com.fenvetix.mybabytoday.app;

import android.text.InputFilter;
import android.text.Spanned;
import android.widget.EditText;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

public class InputWithUnitsFilter implements InputFilter {

	private static final DecimalFormat df1 = new DecimalFormat("0.0#");
	private static final DecimalFormat df2 = new DecimalFormat("0.00#");
	
	/**
	 * df1 and df2 are static and shared, and the constructor changes their symbols, so every
	 * filter instance sets the same '.' separator on them.
	 */
	private DecimalFormat df = df1;
	
	private final String units;
	/**
	 * The typed digits are kept without a separator; the shown value is mBuffer divided by 10 or
	 * 100.
	 */
	private String mBuffer = "";
	private final EditText mEditText;
	private boolean updating = false;
	private int decimalPlaces = 1;
	
	public InputWithUnitsFilter(EditText view, String units, int decimalPlaces) {
		this.mEditText = view;
		this.units = units;
		this.decimalPlaces = decimalPlaces;
		if (decimalPlaces == 2) {
			df = df2;
		}
		
		// Set the decimal separator
		DecimalFormatSymbols symbols = new DecimalFormatSymbols();
		symbols.setDecimalSeparator('.');
		df.setDecimalFormatSymbols(symbols);
		updateField();
	}
	
	@Override
	public synchronized CharSequence filter(CharSequence source, int start, int end,
			Spanned dest, int dstart, int dend) {
		// Only handle single-character edits (or deletions) that don't come from updateField()
		if (!updating && source.length() <= 1) {
			// Ignore a leading zero
			if (source == "0" && mBuffer.length() == 0) {
				return "";
			}
			
			// An empty source means a deletion. A backspace removes the last buffered digit,
			// whatever character the user deleted on screen.
			if(source.length()==0) {
				if (mBuffer.length() > 0) {
					// Remove one character from the buffer when backspace is pressed
					mBuffer = mBuffer.substring(0, mBuffer.length()-1);
				} else {
					updateField();
					return "";
				}
			} else if (Character.isDigit(source.charAt(0))) {
				// Add a new char to the buffer
				mBuffer += source;
			} else {
				// Ignore all other non-numeric entries
				return "";
			}
			updateField();
			// Returning "" throws away the raw keystroke, because updateField has already
			// rewritten the whole field.
			return "";
		}
		
		return null;
	}

	private void updateField() {
		// The updating flag keeps the setText below from being handled by filter again.
		updating = true;
		String value = null;
		if (mBuffer.length() == 0) {
			// An empty buffer shows "0.0" so that the field always holds a number that can be
			// parsed on save.
			value = "0.0";  // if you don't have this, you'll have a conversion error
		} else if (decimalPlaces == 1) {
			value = df.format(Double.parseDouble(mBuffer)/10);
		} else if (decimalPlaces == 2) {
			value = df.format(Double.parseDouble(mBuffer)/100);
		}
		
		mEditText.setText(value + " " + units);	
		mEditText.setSelection(mEditText.getText().length());
		updating = false;
	}

}
