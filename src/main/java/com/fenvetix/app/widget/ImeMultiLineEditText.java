/*
 * An EditText that takes multi-line, sentence-capitalized text yet keeps an action such as Done on
 * the soft keyboard's Enter key. The one- and two-argument constructors set that input type; the
 * three-argument one leaves the input type as given.
 */
package com.fenvetix.app.widget;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;
import android.widget.TextView;

public class ImeMultiLineEditText extends EditText
{

	public ImeMultiLineEditText(Context context)
	{
		super(context);
		initialize();
	}

	public ImeMultiLineEditText(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initialize();
	}

	public ImeMultiLineEditText(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	private void initialize()
	{
		this.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
	}

	@Override
	public void setText(CharSequence text, TextView.BufferType type)
	{

		super.setText(text, type);
	}

	@Override
	public InputConnection onCreateInputConnection(EditorInfo outAttrs)
	{
		InputConnection ic = super.onCreateInputConnection(outAttrs);
		// The action part is masked out; if it shares a bit with Done, XOR clears it and Done is
		// set alone. For example Go (2) shares a bit with Done (6) and becomes Done, while an
		// unspecified action (0) is left alone.
		int actions = outAttrs.imeOptions & EditorInfo.IME_MASK_ACTION;
		if ((actions & EditorInfo.IME_ACTION_DONE) != 0)
		{
			outAttrs.imeOptions ^= actions;
			outAttrs.imeOptions |= EditorInfo.IME_ACTION_DONE;
		}
		// Multi-line fields get no-enter-action from the framework; clearing it makes Enter show
		// the action instead of a newline.
		if ((outAttrs.imeOptions & EditorInfo.IME_FLAG_NO_ENTER_ACTION) != 0)
		{
			outAttrs.imeOptions &= ~EditorInfo.IME_FLAG_NO_ENTER_ACTION;
		}
		return ic;
	}

}
