/*
 * A layout that lays a hint view over an edit text while the text is empty, and hides the hint and
 * shows the cursor once text exists. The child IDs come from XML attributes; with no edit text ID,
 * it creates a multi-line edit text and pins the hint to its top-left. The layout takes every
 * touch event and hands it to the edit text, so a tap anywhere inside reaches the field.
 */
package com.fenvetix.app.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.TouchDelegate;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.fenvetix.calendarapp.R;

public class EditTextWithHint extends RelativeLayout
{
	private TouchDelegate	mTouchDelegate;
	private Context			mCtxt;
	private int				mEditTextId	= 0;
	private int				mHintId		= 0;
	private EditText		mEditText;
	private View			mHintView;

	public EditTextWithHint(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		setup(context, attrs);
	}

	public EditTextWithHint(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		setup(context, attrs);
	}

	private void setup(Context context, AttributeSet attrs)
	{
		mCtxt = context;

		if (attrs != null)
		{

			// A missing attribute reads as 0, and onFinishInflate uses 0 to decide whether to
			// create its own edit text.
			TypedArray a = mCtxt.obtainStyledAttributes(attrs, R.styleable.EditTextWithHint);
			mEditTextId = a.getResourceId(R.styleable.EditTextWithHint_editTextId, 0);
			mHintId = a.getResourceId(R.styleable.EditTextWithHint_hintId, 0);
		}
	}

	@Override
	public void onFinishInflate()
	{
		super.onFinishInflate();
		// In the layout editor preview the lookups and listener are skipped.
		if (!isInEditMode())
		{
			// mHintId must name a child of this layout, since the hint view is used unchecked
			// below.
			mHintView = findViewById(mHintId);

			if (mEditTextId == 0)
			{
				mEditText = new ImeMultiLineEditText(mCtxt);
				mEditText.setId(R.id.multiline_edit_text);
				// Index 0 puts the field first in drawing order, so the hint draws on top of it.
				addView(mEditText, 0);
				// Starts from the hint's own params so its size is kept, then adds alignment to
				// the new field.
				LayoutParams lp = new LayoutParams(mHintView.getLayoutParams());
				lp.addRule(ALIGN_TOP, R.id.multiline_edit_text);
				lp.addRule(ALIGN_LEFT, R.id.multiline_edit_text);
				mHintView.setLayoutParams(lp);

			}
			else
			{
				mEditText = (EditText) findViewById(mEditTextId);
			}

			mEditText.setCursorVisible(false);
			mEditText.addTextChangedListener(new TextWatcher()
			{
				public void onTextChanged(CharSequence s, int start, int before, int count)
				{
				}

				public void beforeTextChanged(CharSequence s, int start, int count, int after)
				{
				}

				public void afterTextChanged(Editable s)
				{
					Log.d("text", "changed");
					if (s.length() > 0)
					{
						mHintView.setVisibility(View.GONE);
						mEditText.setCursorVisible(true);
					}
					else
					{
						mHintView.setVisibility(View.VISIBLE);
						mEditText.setCursorVisible(false);
					}

				}
			});
			// Sets the hint for text already present, because the watcher fires only on later
			// changes.
			if (mEditText.getText().length() > 0)
			{
				mHintView.setVisibility(View.GONE);
			}
			else
			{
				mHintView.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Returning true sends every gesture to this layout's onTouchEvent instead of to its children.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev)
	{
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		mEditText.onTouchEvent(event);
		return true;
	}

	public EditText getEditText()
	{
		return mEditText;
	}
}
