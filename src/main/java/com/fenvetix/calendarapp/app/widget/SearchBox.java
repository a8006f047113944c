package com.fenvetix.calendarapp.app.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * Allows for differentiation between a focus change due to a search
 * cancellation vs. due to another control taking focus.
 */
public class SearchBox extends EditText {

	/**
	 * Allows differentiation between focus change due to cancellation vs.
	 * focus given to another control.
	 */
	private boolean mCancellingSearch = false;
	
	public SearchBox(Context context) {
		super(context);
	}

	public SearchBox(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SearchBox(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Sets the flag before clearing focus so the focus change this triggers is swallowed by
	 * onFocusChanged instead of reaching the listener.
	 */
	public void cancelSearch() {
		mCancellingSearch = true;
		setText("");
		clearFocus();
 	}
	
	@Override
	public void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
		// Skip the focus change if a listener is not set or the search is being cancelled.
		if (getOnFocusChangeListener() != null && mCancellingSearch == false) {
			super.onFocusChanged(focused, direction, previouslyFocusedRect);
		}
		// Reset on every focus change so only the one change caused by cancelSearch is skipped.
		mCancellingSearch = false;
	}
}
