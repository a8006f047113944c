package com.fenvetix.mybabytoday.app.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * One zoomable page of a SwankyGallery. The image is first fitted into the view (the base matrix);
 * pinch, drag and double-tap then zoom and pan on top of that (the zoom matrix). The gallery asks
 * for the zoom and the pan edges to decide whether a move pages or pans.
 */
public class SwankyImageView extends ImageView {

    private static final float MIN_SCALE = 1.0f;
    private static final float MAX_SCALE = 3.0f;
    private static final float DOUBLE_TAP_SCALE = 2.0f;

    private final Matrix mBaseMatrix = new Matrix();
    private final Matrix mZoomMatrix = new Matrix();
    private final Matrix mDrawMatrix = new Matrix();
    private final RectF mDisplayRect = new RectF();

    private boolean mCenterInside = false;
    // The zoom on top of the fitted image; set back to exactly MIN_SCALE whenever it is not zoomed.
    private float mScale = MIN_SCALE;

    private final ScaleGestureDetector mScaleDetector;
    private final GestureDetector mGestureDetector;

    public SwankyImageView(Context context) {
        super(context);
        setScaleType(ScaleType.MATRIX);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoomTo(mScale * detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // At the fitted size a drag does nothing here.
                if (mScale > MIN_SCALE) {
                    mZoomMatrix.postTranslate(-distanceX, -distanceY);
                    applyMatrix();
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (mScale > MIN_SCALE) {
                    resetScale();
                } else {
                    zoomTo(DOUBLE_TAP_SCALE, e.getX(), e.getY());
                }
                return true;
            }
        });
    }

    /**
     * When set, an image larger than the view is scaled down to fit and a smaller one keeps its
     * size; otherwise the image is scaled to fit the view either way. Centred in both cases.
     */
    public void setCenterInside(boolean centerInside) {
        mCenterInside = centerInside;
        updateBaseMatrix();
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        resetScale();
    }

    /**
     * The zoom factor on top of the fitted image: exactly 1.0f when not zoomed.
     */
    public float getCurrentScale() {
        return mScale;
    }

    public void resetScale() {
        mScale = MIN_SCALE;
        // The base matrix is rebuilt next, which also recentres through applyMatrix.
        mZoomMatrix.reset();
        updateBaseMatrix();
    }

    /**
     * True if part of the image is hidden beyond the left edge, so a drag to the right pans.
     */
    public boolean canScrollLeft() {
        RectF rect = getDisplayRect();
        return rect != null && rect.left < 0;
    }

    /**
     * True if part of the image is hidden beyond the right edge, so a drag to the left pans.
     */
    public boolean canScrollRight() {
        RectF rect = getDisplayRect();
        return rect != null && rect.right > getWidth();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mScaleDetector.onTouchEvent(event);
        mGestureDetector.onTouchEvent(event);
        // Returning true keeps the rest of each gesture coming to this view.
        return true;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateBaseMatrix();
    }

    private void zoomTo(float scale, float focusX, float focusY) {
        // The result is clamped to 1.0 to 3.0. A pinch factor of 1.5 at 2.5 gives 3.75, kept at
        // 3.0.
        scale = Math.max(MIN_SCALE, Math.min(MAX_SCALE, scale));
        // The exact compare holds because the clamp returns MIN_SCALE itself; zooming out fully
        // also drops any pan.
        if (scale == MIN_SCALE) {
            resetScale();
            return;
        }
        // mZoomMatrix already holds mScale, so only the ratio is applied: going from 2.0 to 3.0
        // scales by 1.5. mScale is at least 1, so the division is safe.
        float factor = scale / mScale;
        mScale = scale;
        mZoomMatrix.postScale(factor, factor, focusX, focusY);
        applyMatrix();
    }

    private void updateBaseMatrix() {
        Drawable d = getDrawable();
        mBaseMatrix.reset();
        // Before layout, or for a drawable without an intrinsic size, the base matrix stays
        // identity, which also avoids dividing by zero.
        if (d != null && getWidth() > 0 && getHeight() > 0 && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0) {
            float dw = d.getIntrinsicWidth();
            float dh = d.getIntrinsicHeight();
            // A 2000x1000 image in a 1000x1000 view scales by 0.5 to 1000x500 and moves down 250
            // to centre.
            float scale = Math.min(getWidth() / dw, getHeight() / dh);
            if (mCenterInside) {
                scale = Math.min(scale, 1.0f);
            }
            mBaseMatrix.postScale(scale, scale);
            mBaseMatrix.postTranslate((getWidth() - dw * scale) / 2f, (getHeight() - dh * scale) / 2f);
        }
        applyMatrix();
    }

    /**
     * Keeps the zoomed image covering the view where it is larger than the view and centred where
     * it is smaller, then draws it with the base and zoom matrices.
     */
    private void applyMatrix() {
        RectF rect = getDisplayRect();
        if (rect != null) {
            float dx = 0, dy = 0;
            if (rect.width() <= getWidth()) {
                dx = (getWidth() - rect.width()) / 2f - rect.left;
            } else if (rect.left > 0) {
                dx = -rect.left;
            } else if (rect.right < getWidth()) {
                dx = getWidth() - rect.right;
            }
            if (rect.height() <= getHeight()) {
                dy = (getHeight() - rect.height()) / 2f - rect.top;
            } else if (rect.top > 0) {
                dy = -rect.top;
            } else if (rect.bottom < getHeight()) {
                dy = getHeight() - rect.bottom;
            }
            // Added to the zoom matrix, so the correction stays in place for later pans and zooms.
            mZoomMatrix.postTranslate(dx, dy);
        }
        setImageMatrix(getDrawMatrix());
    }

    private Matrix getDrawMatrix() {
        mDrawMatrix.set(mBaseMatrix);
        // Zoom is applied after the base fit, so its focus points are in view coordinates, as the
        // touch events are.
        mDrawMatrix.postConcat(mZoomMatrix);
        return mDrawMatrix;
    }

    /**
     * Returns the shared mDisplayRect, overwritten on each call; callers must not keep it.
     */
    private RectF getDisplayRect() {
        Drawable d = getDrawable();
        if (d == null) {
            return null;
        }
        mDisplayRect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        getDrawMatrix().mapRect(mDisplayRect);
        return mDisplayRect;
    }
}
