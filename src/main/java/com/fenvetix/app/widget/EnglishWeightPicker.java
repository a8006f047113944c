/*
 * A pounds-and-ounces picker made of two inflated number pickers, pounds 0 to 20 and ounces 0 to
 * 15, each shown with two digits. A change in either picker stores the new value in its field and
 * then reports both current values to the listener. init stores the values and listener first and
 * then moves the pickers. setEnabled passes the state down to both pickers.
 */
package com.fenvetix.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.fenvetix.calendarapp.R;

public class EnglishWeightPicker extends FrameLayout
{

	/**
	 * The callback used to indicate the user changed the weight.
	 */
	public interface OnWeightChangedListener
	{

		/**
		 * Called upon a weight change.
		 * 
		 * @param view The view associated with this listener.
		 * @param pounds The selected pounds.
		 * @param ounces The selected ounces.
		 */
		void onWeightChanged(EnglishWeightPicker view, int pounds, int ounces);
	}

	private final NumberPicker		mPoundsPicker;
	private final NumberPicker		mOuncesPicker;
	private OnWeightChangedListener	mOnWeightChangedListener;
	/**
	 * The getters read these fields, not the pickers, so they return the init values until the
	 * user changes a picker.
	 */
	private int						mPounds, mOunces;

	public EnglishWeightPicker(Context context)
	{
		this(context, null);
	}

	public EnglishWeightPicker(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	public EnglishWeightPicker(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.english_weight_picker, this, // we are the group
				true);

		// pounds
		mPoundsPicker = (NumberPicker) findViewById(R.id.pounds);
		mPoundsPicker.setFormatter(NumberPicker.TWO_DIGIT_FORMATTER);
		// Pounds run 0 to 20; the ounce range below stops at 15 because 16 ounces make a pound.
		mPoundsPicker.setRange(0, 20);
		mPoundsPicker.setOnChangeListener(new NumberPicker.OnChangedListener()
		{

			public void onChanged(NumberPicker picker, int oldVal, int newVal)
			{
				mPounds = newVal;
				notifyWeightChanged();
			}
		});

		// ounces
		mOuncesPicker = (NumberPicker) findViewById(R.id.ounces);
		mOuncesPicker.setFormatter(NumberPicker.TWO_DIGIT_FORMATTER);
		mOuncesPicker.setRange(0, 15);
		mOuncesPicker.setOnChangeListener(new NumberPicker.OnChangedListener()
		{

			public void onChanged(NumberPicker picker, int oldVal, int newVal)
			{
				mOunces = newVal;
				notifyWeightChanged();
			}
		});

		// After the super constructor, isEnabled reflects any disabled state from the attributes;
		// calling setEnabled(false) passes that state on to both pickers.
		if (!this.isEnabled())
		{
			setEnabled(false);
		}

	}

	public int getPounds()
	{
		return mPounds;
	}

	public int getOunces()
	{
		return mOunces;
	}

	/**
	 * Either weight value may be set here; the listener replaces any earlier one, and null turns
	 * reporting off.
	 */
	public void init(int pounds, int ounces, OnWeightChangedListener onWeightChangedListener)
	{
		mPounds = pounds;
		mOunces = ounces;
		mOnWeightChangedListener = onWeightChangedListener;
		updateSpinners();
	}

	private void updateSpinners()
	{
		mPoundsPicker.changeCurrent(mPounds);
		mOuncesPicker.changeCurrent(mOunces);
	}

	@Override
	public void setEnabled(boolean enabled)
	{
		super.setEnabled(enabled);
		mPoundsPicker.setEnabled(enabled);
		mOuncesPicker.setEnabled(enabled);
	}

	/**
	 * With no listener, changes are only kept in the fields.
	 */
	private void notifyWeightChanged()
	{
		if (mOnWeightChangedListener != null)
		{
			mOnWeightChangedListener.onWeightChanged(this, mPounds, mOunces);
		}
	}
}
