/*
 * Keeps one app-wide full-screen progress dialog in a static field. The first show creates it;
 * later calls reuse it until dismiss clears the field, so the next show builds a new dialog with
 * the context it is given. All public methods synchronize on the class to guard the field.
 */
package com.fenvetix.app.widget;

import android.content.Context;

import com.fenvetix.calendarapp.R;

public class FullscreenSpinnerHelper
{
	private static FullscreenProgressDialog	mSpinner	= null;

	public synchronized static void show(Context context)
	{
		show(context, context.getString(R.string.loading_wait));
	}

	public synchronized static void show(Context context, String msg)
	{
		// A dialog that already exists keeps the context it was built with; only its message is
		// updated.
		if (mSpinner == null)
			mSpinner = getProgressDialog(context, msg);

		if (msg != null)
		{
			if (!mSpinner.getMessage().equals(msg))
				mSpinner.setMessage(msg);
		}
		mSpinner.show();
	}

	public synchronized static void dismiss()
	{
		if (mSpinner != null)
		{
			mSpinner.hide();
			mSpinner.dismiss();
			mSpinner = null;
		}
	}

	public synchronized static void setMessage(String msg)
	{
		if (mSpinner != null)
			mSpinner.setMessage(msg);
	}

	private static FullscreenProgressDialog getProgressDialog(Context context, String msg)
	{
		if (mSpinner == null)
		{
			mSpinner = new FullscreenProgressDialog(context, msg);
			mSpinner.setMessage(msg);
			mSpinner.setTitle("");
		}
		return mSpinner;
	}
}
