package com.fenvetix.app.widget;

import android.content.Context;
import android.util.AttributeSet;

import java.util.Locale;

/**
 * The platform number picker with the range/listener API the weight picker uses. Values wrap
 * around at the ends of the range.
 */
public class NumberPicker extends android.widget.NumberPicker {

    /**
     * The callback used when the value changes, by the user or by changeCurrent.
     */
    public interface OnChangedListener {
        void onChanged(NumberPicker picker, int oldVal, int newVal);
    }

    /** Shows values below 10 with a leading zero: 05. */
    public static final Formatter TWO_DIGIT_FORMATTER = new Formatter() {
        @Override
        public String format(int value) {
            return String.format(Locale.US, "%02d", value);
        }
    };

    private OnChangedListener mListener;

    public NumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
    }

    public NumberPicker(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
    }

    public void setRange(int start, int end) {
        setMinValue(start);
        setMaxValue(end);
    }

    public void setOnChangeListener(OnChangedListener listener) {
        mListener = listener;
        setOnValueChangedListener(listener == null ? null : new OnValueChangeListener() {
            @Override
            public void onValueChange(android.widget.NumberPicker picker, int oldVal, int newVal) {
                mListener.onChanged(NumberPicker.this, oldVal, newVal);
            }
        });
    }

    /**
     * Sets the value and tells the listener, as a change by the user would.
     */
    public void changeCurrent(int current) {
        int old = getValue();
        setValue(current);
        if (mListener != null) {
            mListener.onChanged(this, old, getValue());
        }
    }
}
