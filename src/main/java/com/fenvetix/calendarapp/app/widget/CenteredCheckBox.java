/*
 * Provides a checkable view that draws only a state-dependent drawable, centred within its
 * padding. The constructor takes the drawable from android:button or from the theme's
 * multiple-choice indicator. setChecked stores the state, refreshes the drawable state so that
 * onCreateDrawableState can add state_checked, and then tells the listener. A tap goes through
 * performClick, which toggles the state. onMeasure sizes the view to the drawable plus its
 * padding, and onDraw centres the drawable.
 */
package com.fenvetix.calendarapp.app.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;

/**
 * A check box that is only its button drawable, drawn in the centre of the view (a CheckBox
 * draws it at the left). The drawable comes from android:button or setButtonDrawable; by default
 * it is the theme's multiple-choice indicator.
 */
public class CenteredCheckBox extends View implements Checkable {

    /**
     * Merged into the view's drawable state while checked, so a selector drawable shows its
     * checked image.
     */
    private static final int[] CHECKED_STATE_SET = { android.R.attr.state_checked };

    /**
     * Told when the checked state changes, by a tap or by setChecked.
     */
    public interface OnCheckedChangeListener {
        void onCheckedChanged(CenteredCheckBox checkBox, boolean isChecked);
    }

    private boolean mChecked;
    private boolean mBroadcasting;
    private Drawable mButtonDrawable;
    private OnCheckedChangeListener mOnCheckedChangeListener;

    public CenteredCheckBox(Context context) {
        this(context, null);
    }

    public CenteredCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Reads android:button only; when it is missing, button is null and the theme fallback
        // below applies.
        TypedArray a = context.obtainStyledAttributes(attrs, new int[] { android.R.attr.button });
        Drawable button = a.getDrawable(0);
        a.recycle();
        if (button == null) {
            // If the theme has no multiple-choice indicator either, the view has no drawable and
            // draws nothing.
            a = context.obtainStyledAttributes(new int[] { android.R.attr.listChoiceIndicatorMultiple });
            button = a.getDrawable(0);
            a.recycle();
        }
        setButtonDrawable(button);
        // Clickable, so taps reach performClick, which toggles the state.
        setClickable(true);
    }

    public void setButtonDrawable(int resId) {
        // A resource id of 0 clears the drawable.
        setButtonDrawable(resId == 0 ? null : getContext().getResources().getDrawable(resId));
    }

    private void setButtonDrawable(Drawable d) {
        // Detaches the old drawable so its invalidations and scheduled frames no longer reach this
        // view.
        if (mButtonDrawable != null) {
            mButtonDrawable.setCallback(null);
            unscheduleDrawable(mButtonDrawable);
        }
        mButtonDrawable = d;
        if (d != null) {
            d.setCallback(this);
            // Syncs the new drawable with the current state, so it shows the checked image if the
            // view is already checked.
            d.setState(getDrawableState());
        }
        // The new drawable's intrinsic size may differ, so the view must be measured again.
        requestLayout();
        invalidate();
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        mOnCheckedChangeListener = listener;
    }

    @Override
    public boolean isChecked() {
        return mChecked;
    }

    @Override
    public void setChecked(boolean checked) {
        // With no change, there is no state refresh and no callback.
        if (mChecked == checked) {
            return;
        }
        mChecked = checked;
        refreshDrawableState();
        // A listener that sets the state again is not told a second time.
        if (mBroadcasting) {
            return;
        }
        mBroadcasting = true;
        if (mOnCheckedChangeListener != null) {
            mOnCheckedChangeListener.onCheckedChanged(this, mChecked);
        }
        mBroadcasting = false;
    }

    @Override
    public void toggle() {
        setChecked(!mChecked);
    }

    @Override
    public boolean performClick() {
        // Toggles before super.performClick, so an OnClickListener already sees the new state.
        toggle();
        return super.performClick();
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        // Reserves one extra slot for state_checked, which mergeDrawableStates writes into.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (mChecked) {
            mergeDrawableStates(drawableState, CHECKED_STATE_SET);
        }
        return drawableState;
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        if (mButtonDrawable != null) {
            // Pushes states such as pressed and checked to the drawable, and redraws because its
            // image may change.
            mButtonDrawable.setState(getDrawableState());
            invalidate();
        }
    }

    @Override
    protected boolean verifyDrawable(Drawable who) {
        // Lets the drawable's invalidateSelf and scheduled frames reach this view.
        return super.verifyDrawable(who) || who == mButtonDrawable;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The wanted size is padding plus the drawable's intrinsic size, where a negative size
        // counts as 0; for example, a 48x48 drawable with 8px padding on each side wants 64x64.
        int w = getPaddingLeft() + getPaddingRight();
        int h = getPaddingTop() + getPaddingBottom();
        if (mButtonDrawable != null) {
            w += Math.max(0, mButtonDrawable.getIntrinsicWidth());
            h += Math.max(0, mButtonDrawable.getIntrinsicHeight());
        }
        // resolveSize honours EXACTLY and AT_MOST specs, so the view may end up larger or smaller
        // than the drawable, and onDraw centres the drawable either way.
        setMeasuredDimension(resolveSize(Math.max(w, getSuggestedMinimumWidth()), widthMeasureSpec),
                resolveSize(Math.max(h, getSuggestedMinimumHeight()), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mButtonDrawable == null) {
            return;
        }
        // A drawable with no size of its own (e.g. a plain shape) fills the view.
        int dw = mButtonDrawable.getIntrinsicWidth();
        int dh = mButtonDrawable.getIntrinsicHeight();
        if (dw < 0) {
            dw = getWidth() - getPaddingLeft() - getPaddingRight();
        }
        if (dh < 0) {
            dh = getHeight() - getPaddingTop() - getPaddingBottom();
        }
        // Centres the drawable in the padded area; for example, width 100 with padding 10 and 10
        // and dw 48 gives left = 10 + (80 - 48) / 2 = 26, and a wider drawable overhangs both
        // sides.
        int left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - dw) / 2;
        int top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - dh) / 2;
        mButtonDrawable.setBounds(left, top, left + dw, top + dh);
        mButtonDrawable.draw(canvas);
    }
}
