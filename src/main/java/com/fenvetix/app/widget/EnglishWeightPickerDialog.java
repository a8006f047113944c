package com.fenvetix.app.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.fenvetix.calendarapp.R;

/**
 * A simple dialog containing an {@link com.fenvetix.app.widget.EnglishWeightPicker}.
 */
public class EnglishWeightPickerDialog extends AlertDialog implements DialogInterface.OnClickListener, EnglishWeightPicker.OnWeightChangedListener
{
	/**
	 * Bundle keys for the picked weight across instance state save and restore.
	 */
	private static final String	POUNDS	= "pounds";
	private static final String	OUNCES	= "ounces";

	private final EnglishWeightPicker		mWeightPicker;
	private final OnWeightSetListener	mCallBack;

	/**
	 * The callback used to indicate the user is done filling in the weight.
	 */
	public interface OnWeightSetListener
	{

		/**
		 * @param view The view associated with this listener.
		 * @param pounds The pounds that was set.
		 * @param ounces The ounces that was set.
		 */
		void onWeightSet(EnglishWeightPicker view, int pounds, int ounces);
	}

	private int	mInitialPounds, mInitialOunces;

	/**
	 * @param context The context the dialog is to run in.
	 * @param callBack How the parent is notified that the weight is set.
	 * @param pounds The initial pounds of the dialog.
	 * @param ounces The initial ounces of the dialog.
	 */
	public EnglishWeightPickerDialog(Context context, OnWeightSetListener callBack, int pounds, int ounces)
	{
		this(context, 0, callBack, pounds, ounces);
	}

	/**
	 * Theme 0 uses the default dialog theme.
	 */
	public EnglishWeightPickerDialog(Context context, int theme, OnWeightSetListener callBack, int pounds, int ounces)
	{
		super(context, theme);
		mCallBack = callBack;
		mInitialPounds = pounds;
		mInitialOunces = ounces;

		setIcon(0);
		setButton(context.getText(R.string.set_btn_txt), this);
		// A null listener means Cancel only closes the dialog and reports nothing.
		setButton2(context.getText(android.R.string.cancel), (DialogInterface.OnClickListener) null);

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.english_weight_picker_dialog, null);
		setView(view);
		mWeightPicker = (EnglishWeightPicker) view.findViewById(R.id.weight_picker);

		// initialize state
		mWeightPicker.init(mInitialPounds, mInitialOunces, this);
	}

	/**
	 * Only the positive button is wired here, so this runs only for Set.
	 */
	public void onClick(DialogInterface dialog, int which)
	{
		if (mCallBack != null)
		{
			// Clearing focus first lets a picker commit a typed value before it is read.
			mWeightPicker.clearFocus();
			mCallBack.onWeightSet(mWeightPicker, mWeightPicker.getPounds(), mWeightPicker.getOunces());
		}
	}

	public void onWeightChanged(EnglishWeightPicker view, int pounds, int ounces)
	{

	}

	/**
	 * Resets both the remembered initial weight and the pickers.
	 */
	public void updateWeight(int pounds, int ounces)
	{
		mInitialPounds = pounds;
		mInitialOunces = ounces;
		mWeightPicker.init(mInitialPounds, mInitialOunces, this);
	}

	@Override
	public Bundle onSaveInstanceState()
	{
		Bundle state = super.onSaveInstanceState();
		// Saves the current picked values, not the initial ones, so a rotation keeps the user's
		// choice.
		state.putInt(POUNDS, mWeightPicker.getPounds());
		state.putInt(OUNCES, mWeightPicker.getOunces());
		return state;
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
		// A missing key reads as 0.
		int pounds = savedInstanceState.getInt(POUNDS);
		int ounces = savedInstanceState.getInt(OUNCES);
		mWeightPicker.init(pounds, ounces, this);
	}
}
