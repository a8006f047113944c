package com.fenvetix.mybabytoday.app.model;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvetix.mybabytoday.R;

/**
 * Shows text capped at MAX_COLLAPSED_LINES with a read more/less toggle, animating the height
 * between collapsed and full.
 */
public class ExpandableTextView extends LinearLayout implements OnClickListener {
    private static final int MAX_COLLAPSED_LINES = 3;
    private static final int ANIM_DURATION = 300;

    /*
     * TextView for displaying the passed text
     */
    protected TextView expandingTextView;
    /*
     * TextView for displaying Read more / Read less depending on the state of
     * the layout
     */
    protected TextView readMoreLess;
    /*
     * ImageButton for displaying expand arrow / collaps arrow depending on the
     * state of the layout
     */
    protected ImageButton expandCollapseIndicator;

    /*
     * min height when in collapsed state - depends on max number of lines
     */
    private int collapsedHeight;

    /*
     * indicates the state in which the text is currently displayed
     */
    private boolean isCollapsed = true;

    /*
     * expand drawable default state
     */
    private Drawable expandDrawable;

    /*
     * collapse drawable default state
     */
    private Drawable collapseDrawable;

    /*
     * indicates whether changes in layout should cause re-measuring
     */
    private boolean shouldRelayout;

    /*
     * text height in expanded state considering max line restrcition
     */
    private int textHeightWithMaxLines;

    /*
     * difference between text view height and whole widget height
     */
    private int marginBetweenTxtAndBottom;


    public ExpandableTextView(Context context) {
        super(context);
        init();
    }

    public ExpandableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ExpandableTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {

        expandDrawable = getResources().getDrawable(R.drawable.icon_arrow_down);
        collapseDrawable = getResources().getDrawable(R.drawable.icon_arrow_up);
    }

    /**
     * Posted after the collapsed measure, because heights are only known after layout; the result
     * is the widget chrome below the text, kept out of the text's max height during animation.
     */
    private Runnable getMarginRunnable = new Runnable() {

        @Override
        public void run() {
            marginBetweenTxtAndBottom = getHeight() - expandingTextView.getHeight();
        }
    };

    @Override
    public void onClick(View v) {
        // The indicator is visible only when the text exceeds the collapsed line limit, so taps on
        // short text do nothing.
        if (expandCollapseIndicator.getVisibility() == View.VISIBLE) {

            isCollapsed = !isCollapsed;
            expandCollapseIndicator.setImageDrawable(isCollapsed ? expandDrawable : collapseDrawable);
            readMoreLess.setText(getResources().getString(isCollapsed ? R.string.read_more : R.string.read_less));

            // The expanded target is current height plus the hidden text, e.g. 200 + 400 - 120 =
            // 480.
            Animation animation = new ExpandCollapseAnimation(this, getHeight(), isCollapsed ? collapsedHeight : getHeight() + textHeightWithMaxLines
                    - expandingTextView.getHeight());

            animation.setFillAfter(true);
            animation.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    clearAnimation();
                }
            });
            // Stops any running animation so quick repeated taps start from the current height.
            clearAnimation();
            startAnimation(animation);
        }
    }

    @Override
    protected void onFinishInflate() {

        // Child lookups need the inflated children, so they happen here rather than in the
        // constructors.
        expandingTextView = (TextView) findViewById(R.id.expandable_text);
        readMoreLess = (TextView) findViewById(R.id.read_more_less);
        expandCollapseIndicator = (ImageButton) findViewById(R.id.expand_collapse);

        // set initial state
        expandCollapseIndicator.setImageDrawable(isCollapsed ? expandDrawable : collapseDrawable);
        readMoreLess.setText(getResources().getString(isCollapsed ? R.string.read_more : R.string.read_less));

        // add onclick listeners to views - these can be called on either text
        // view or ImageButton depending on the position of
        // click
        expandingTextView.setOnClickListener(this);
        expandCollapseIndicator.setOnClickListener(this);
        readMoreLess.setOnClickListener(this);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // ellipsis will be applied to textview for text which exceeds the max
        // number of lines but this information is returned
        // only after the draw call. So, for text with number of lines between
        // MAX_COLLAPSED_LINES and max int, we need to check the layout
        // to conditionally show "read more" or "read less"

        if (shouldRelayout && getVisibility() != View.GONE) {
            shouldRelayout = false;
            expandCollapseIndicator.setVisibility(View.GONE);
            expandingTextView.setMaxLines(Integer.MAX_VALUE);
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);

            // Short text keeps unlimited lines and a hidden indicator, and collapsedHeight stays
            // unchanged.
            if (expandingTextView.getLineCount() <= MAX_COLLAPSED_LINES) {
                return;
            }

            // Full text height from the layout's line tops plus compound padding; this needs the
            // measure just above, because getLayout() is null before then.
            textHeightWithMaxLines = getRealTextViewHeight(expandingTextView);

            if (isCollapsed) {
                expandingTextView.setMaxLines(MAX_COLLAPSED_LINES);
            }

            expandCollapseIndicator.setVisibility(View.VISIBLE);

            // re-measure with new max lines
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);

            if (isCollapsed) {
                expandingTextView.post(getMarginRunnable);
                collapsedHeight = getMeasuredHeight();
            }
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * Must be called after inflation, since expandingTextView is assigned in onFinishInflate.
     */
    public void setText(CharSequence text) {
        shouldRelayout = true;
        expandingTextView.setText(text);
    }

    private static int getRealTextViewHeight(TextView textView) {
        int textHeight = textView.getLayout().getLineTop(textView.getLineCount());
        int padding = textView.getCompoundPaddingTop() + textView.getCompoundPaddingBottom();
        return textHeight + padding;
    }

    protected class ExpandCollapseAnimation extends Animation {
        private final View targetView;
        private final int startHeight;
        private final int endHeight;

        public ExpandCollapseAnimation(View view, int startHeight, int endHeight) {
            targetView = view;
            this.startHeight = startHeight;
            this.endHeight = endHeight;
            setDuration(ANIM_DURATION);
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            // Linear interpolation, e.g. start 100, end 300, t = 0.5 gives 200.
            int newHeight = (int) (startHeight + (endHeight - startHeight) * interpolatedTime);
            // The text view is capped together with the container so the text is clipped as the
            // widget shrinks.
            expandingTextView.setMaxHeight(newHeight - marginBetweenTxtAndBottom);
            targetView.getLayoutParams().height = newHeight;
            targetView.requestLayout();
        }

        @Override
        public void initialize(int width, int height, int parentWidth, int parentHeight) {
            super.initialize(width, height, parentWidth, parentHeight);
        }

        @Override
        public boolean willChangeBounds() {
            return true;
        }
    }
}
