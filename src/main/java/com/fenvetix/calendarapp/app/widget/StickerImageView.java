/*
 * Shows one sticker image that can be moved, rotated and pinch-scaled through a single Matrix that
 * accumulates every transform. The bitmap arrives asynchronously from Picasso through a Target,
 * and until it does, onDraw draws nothing. Each draw reads the matrix back to recompute the frame
 * rectangle, rotation angle and close-button box, which checkForStickerTouch and
 * checkForCloseTouch then test against, so hit areas reflect the last drawn state. The view does
 * not handle touches itself: a caller forwards events to scaleEvent and calls translate, rotate
 * and scale, each of which post-concatenates onto the matrix and invalidates.
 */
package com.fenvetix.calendarapp.app.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.fenvetix.calendarapp.R;
import com.fenvetix.calendarapp.util.PicassoCache;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

public class StickerImageView extends ImageView {

	// handle scaling
	private ScaleGestureDetector mScaleDetector;

	// keeps track of the collective result of scaling, rotating, and translating
	private Matrix matrix;

	private static final float MIN_SCALE = 0.15f;
	private static final float MAX_SCALE = 1.0f;
	/**
	 * Applied once on the first draw and also used as the starting saveScale, so the pinch clamp
	 * begins in step with the drawn size.
	 */
	public static final float STARTING_SCALE = 0.5f;
	private float saveScale;
	// we get the focus of the scale gesture and then translate to this position since it just scaled
	private PointF saveScaleFocus;
	/**
	 * Reused buffer for Matrix.getValues, which fills all nine entries, so no array is allocated
	 * per draw.
	 */
	private float[] matrixValues;

	// Ensure that dimensions are constant across different screens
	private float CLOSE_BUTTON_RADIUS = 10f;
	private float CLOSE_LINE_OFFSET = 4.67f;
	private float ORANGE_FRAME_STROKE_WIDTH = 2.5f;
	private float WHITE_LINE_STROKE_WIDTH = 2.5f;
	/**
	 * Field initializers run before init, so this is 15 in dp and is converted to pixels once in
	 * init along with the others.
	 */
	private float CLOSE_BUTTON_TOUCH = CLOSE_BUTTON_RADIUS + 5f;

	private Paint orangeFramePaint;
	private Paint redCirclePaint;
	private Paint whiteLinePaint;
	private boolean drawFrame;
	private boolean firstDraw;
	private boolean active;

	/**
	 * Below variables used for hit detection
	 */

	// angle used to rotate cordinates for hit detection
	private float realAngle;
	// close, left, top, right, bottom cordinate of the hit areas
	private float closeLeftX, closeRightX, closeTopY, closeBottomY;
	private float stickerLeftX, stickerRightX, stickerTopY, stickerBottomY;
	// pivot points to rotate cordinates around for hit detection
	private float pivotX, pivotY;

	private Bitmap stickerBitmap;
	private String stickerFileName;

	/**
	 * Held in a field so the Target stays strongly referenced while Picasso loads into it.
	 */
	private Target stickerTarget = new Target() {

		@Override
		public void onPrepareLoad(Drawable placeHolderDrawable) {
		}

		@Override
		public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
			stickerBitmap = bitmap;
			setImageBitmap(stickerBitmap);
			invalidate();
		}

		// On failure stickerBitmap stays null, so nothing is drawn and the hit-area fields keep
		// their earlier values.
		@Override
		public void onBitmapFailed(Drawable errorDrawable) {
		}
	};

	public StickerImageView(Context context) {
		super(context);
		init();
	}

	public StickerImageView(Context context, AttributeSet attr) {
		super(context, attr);
		init();
	}

	public StickerImageView(Context context, AttributeSet attr, int defStyle) {
		super(context, attr, defStyle);
		init();
	}

	private void init() {
		// required for scaling
		setScaleType(ScaleType.MATRIX);
		matrix = new Matrix();
		matrix.setTranslate(1f, 1f);
		setImageMatrix(matrix);
		saveScale = STARTING_SCALE;
		mScaleDetector = new ScaleGestureDetector(getContext(),
				new ScaleListener());

		orangeFramePaint = new Paint();
		orangeFramePaint.setColor(getResources().getColor(
				R.color.preg_default_primary_color));
		orangeFramePaint.setStrokeWidth(ORANGE_FRAME_STROKE_WIDTH);
		orangeFramePaint.setStyle(Paint.Style.STROKE);

		redCirclePaint = new Paint();
		redCirclePaint.setColor(getResources().getColor(
				R.color.sticker_close_button_red));

		whiteLinePaint = new Paint();
		whiteLinePaint.setColor(getResources().getColor(android.R.color.white));
		whiteLinePaint.setStrokeWidth(WHITE_LINE_STROKE_WIDTH);

		matrixValues = new float[9];
		saveScaleFocus = new PointF();

		// convert the dimensions according to the screen's density
		CLOSE_BUTTON_RADIUS = dpToPx(CLOSE_BUTTON_RADIUS);
		CLOSE_BUTTON_TOUCH = dpToPx(CLOSE_BUTTON_TOUCH);
		CLOSE_LINE_OFFSET = dpToPx(CLOSE_LINE_OFFSET);
		ORANGE_FRAME_STROKE_WIDTH = dpToPx(ORANGE_FRAME_STROKE_WIDTH);
		WHITE_LINE_STROKE_WIDTH = dpToPx(WHITE_LINE_STROKE_WIDTH);

		drawFrame = true;
		firstDraw = true;
		active = true;
	}

	private float dpToPx(float dp) {
		Resources r = getResources();
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics());
	}

	public void resizeToFitView(int idOfViewToFit) {
		// required so the view stretches to fit the view
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		// Matching the parent size plus alignment to all four edges of the given sibling makes
		// this view cover that sibling exactly; it only takes effect inside a RelativeLayout that
		// contains a view with that id.
		layoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, idOfViewToFit);
		layoutParams.addRule(RelativeLayout.ALIGN_TOP, idOfViewToFit);
		layoutParams.addRule(RelativeLayout.ALIGN_LEFT, idOfViewToFit);
		layoutParams.addRule(RelativeLayout.ALIGN_RIGHT, idOfViewToFit);
		setLayoutParams(layoutParams);
	}

	public void setDrawFrame(boolean b) {
		drawFrame = b;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (stickerBitmap != null) {
			// Runs once, and only after the bitmap has loaded, since centering needs the bitmap
			// size.
			if (firstDraw) {
				// Set an initial scaling and translation. Scale to the middle.
				firstDraw = false;
				matrix.postScale(STARTING_SCALE, STARTING_SCALE);
				// The half-size bitmap is width/2 wide, so its left edge sits width/4 left of the
				// middle: with getRight() 1080 and a 400 px bitmap, centeredX is 540 - 100 = 440,
				// using integer division.
				float centeredX = getRight() / 2
						- stickerBitmap.getWidth() / 4;
				float centeredY = getBottom() / 2
						- stickerBitmap.getHeight() / 4;
				matrix.postTranslate(centeredX, centeredY);
				setImageMatrix(matrix);
			}

			super.onDraw(canvas);
			calcClickAreasAndDrawFrame(canvas);
		}
	}


	// Implements hit detection, draws the frames and handles some logic
	private void calcClickAreasAndDrawFrame(Canvas canvas) {
		matrix.getValues(matrixValues);

		/*
		 * Variables used for hit detection and drawing the frame. Left / Right
		 * / Top / Bottom edges of the sticker
		 */
		float rotatedLeftX = matrixValues[Matrix.MTRANS_X];
		float rotatedTopY = matrixValues[Matrix.MTRANS_Y];
		float scaleX = matrixValues[Matrix.MSCALE_X];
		float skewY = matrixValues[Matrix.MSKEW_Y];
		float skewX = matrixValues[Matrix.MSKEW_X];

		// Length of the matrix's first column, which recovers the scale regardless of rotation:
		// scale 0.5 rotated 90° gives scaleX 0 and skewY 0.5, so the result is 0.5.
		float realScaleX = (float) Math.sqrt(scaleX * scaleX + skewY * skewY);

		float hitAreaMaxX = realScaleX * stickerBitmap.getWidth();
		float hitAreaMaxY = realScaleX * stickerBitmap.getHeight();

		float rotatedRightX = matrixValues[Matrix.MTRANS_X] + hitAreaMaxX;
		float rotatedBottomY = matrixValues[Matrix.MTRANS_Y] + hitAreaMaxY;

		/*
		 * Variables used to draw the close circle and the white X
		 */
		float leftX = rotatedLeftX - CLOSE_LINE_OFFSET;
		float rightX = rotatedLeftX + CLOSE_LINE_OFFSET;
		float topY = rotatedTopY - CLOSE_LINE_OFFSET;
		float bottomY = rotatedTopY + CLOSE_LINE_OFFSET;

		// This diagonal runs the opposite way to the first pair, and the two cross at the
		// sticker's top-left corner to form the white X.
		float leftX2 = rotatedLeftX - CLOSE_LINE_OFFSET;
		float topY2 = rotatedTopY + CLOSE_LINE_OFFSET;
		float rightX2 = rotatedLeftX + CLOSE_LINE_OFFSET;
		float bottomY2 = rotatedTopY - CLOSE_LINE_OFFSET;

		// For rotation θ with uniform scale s, MSKEW_X is -s·sinθ and MSCALE_X is s·cosθ, so atan2
		// gives -θ and negation restores θ, rounded to whole degrees; a 30° rotation yields 30.
		realAngle = -Math
				.round(Math.atan2(skewX, scaleX) * (180 / Math.PI));
		pivotX = rotatedLeftX;
		pivotY = rotatedTopY;

		// handles the hit dectection variables for external classes to use
		stickerLeftX = rotatedLeftX;
		stickerRightX = rotatedRightX;
		stickerTopY = rotatedTopY;
		stickerBottomY = rotatedBottomY;
		// The close box is an axis-aligned square centered on the pivot corner, which rotation
		// about that corner leaves in place, so it needs no un-rotation.
		closeLeftX = rotatedLeftX - CLOSE_BUTTON_TOUCH;
		closeRightX = rotatedLeftX + CLOSE_BUTTON_TOUCH;
		closeTopY = rotatedTopY - CLOSE_BUTTON_TOUCH;
		closeBottomY = rotatedTopY + CLOSE_BUTTON_TOUCH;

		if (drawFrame) {
			canvas.save();
			// The frame is drawn from the unrotated extents and turned onto the sticker around its
			// top-left corner; save/restore keeps that rotation off later drawing.
			canvas.rotate(realAngle, rotatedLeftX, rotatedTopY);
			canvas.drawRect(rotatedLeftX, rotatedTopY, rotatedRightX,
					rotatedBottomY, orangeFramePaint);
			canvas.drawCircle(rotatedLeftX, rotatedTopY, CLOSE_BUTTON_RADIUS,
					redCirclePaint);
			canvas.drawLine(leftX, topY, rightX, bottomY, whiteLinePaint);
			canvas.drawLine(leftX2, topY2, rightX2, bottomY2, whiteLinePaint);
			canvas.restore();
		}
	}

	public void setImage(String fileLocation) {
		stickerFileName = parseFileNameFromURL(fileLocation);
		PicassoCache.get(getContext());
		Picasso.with(getContext()).load(fileLocation).into(stickerTarget);
	}

	private String parseFileNameFromURL(String url) {
		// Keeps the text after the last '/', e.g. "stickers/heart.png" gives "heart.png"; with no
		// '/', lastIndexOf is -1 and the whole string is returned.
		return url.substring(url.lastIndexOf("/") + 1, url.length());
	}

	public Bitmap getBitmap() {
		return stickerBitmap;
	}

	public String getName() {
		return stickerFileName;
	}

	public boolean isActive() {
		return active;
	}

	public void deactivate() {
		setDrawFrame(false);
		active = false;
	}

	public void activate() {
		active = true;
		this.bringToFront();
		setDrawFrame(true);
	}

	public void updateImageMatrix() {
		// Re-applies the shared matrix to the ImageView; translate, rotate and scale call it after
		// changing the matrix, as must any caller that edits the matrix from getTransformMatrix.
		setImageMatrix(matrix);
	}

	public boolean checkForCloseTouch(PointF touchPoint) {
		// Uses the close box from the last draw; before any draw with a bitmap all bounds are 0,
		// so only the point (0, 0) matches.
		if (touchPoint.x >= closeLeftX && touchPoint.x <= closeRightX) {
			if (touchPoint.y >= closeTopY && touchPoint.y <= closeBottomY) {
				return true;
			}
		}

		return false;
	}

	// hit detection against the sticker's rotated frame
	public boolean checkForStickerTouch(PointF touchPoint) {
		// rotate point to correspond with the hitting code below
		PointF rotated = new PointF(touchPoint.x, touchPoint.y);
		// rotatePointAroundPivot modifies and returns its argument, so rotating the copy leaves
		// the caller's point unchanged.
		rotated.set(rotatePointAroundPivot(-realAngle, rotated, pivotX, pivotY));

		if (rotated.x >= stickerLeftX && rotated.x <= stickerRightX) {
			if (rotated.y >= stickerTopY && rotated.y <= stickerBottomY) {
				return true;
			}
		}

		return false;
	}

	private PointF rotatePointAroundPivot(float angle, PointF point,
			float pivotX, float pivotY) {
		// Standard 2D rotation about the pivot: with pivot (0, 0) and angle 90, the point (1, 0)
		// maps to about (0, 1), clockwise on screen because y grows downward.
		float converted = (float) Math.toRadians(angle);
		float rotatedX = (float) (pivotX + ((point.x - pivotX) * Math
				.cos(converted)) - ((point.y - pivotY) * Math.sin(converted)));
		float rotatedY = (float) (pivotY + ((point.x - pivotX)
				* Math.sin(converted) + ((point.y - pivotY) * Math
					.cos(converted))));
		point.set(rotatedX, rotatedY);
		return point;
	}

	// Called by external classes to perform translations, scales, and rotations
	public Matrix getTransformMatrix() {
		return matrix;
	}

	public void translate(float translateX, float translateY) {
		matrix.postTranslate(translateX, translateY);
		updateImageMatrix();
		invalidate();
	}

	public void rotate(float angle, float pivotX, float pivotY) {
		matrix.postRotate(angle, pivotX, pivotY);
		updateImageMatrix();
		invalidate();
	}

	public void scale(float scaleX, float scaleY, float pivotX, float pivotY) {
		matrix.postScale(scaleX, scaleY, pivotX, pivotY);
		updateImageMatrix();
		invalidate();
	}

	public void scaleEvent(MotionEvent event) {
		mScaleDetector.onTouchEvent(event);
	}

	private class ScaleListener extends
			ScaleGestureDetector.SimpleOnScaleGestureListener {
		@Override
		public boolean onScaleBegin(ScaleGestureDetector detector) {
			// Seeds the focus so the first onScale translates only by how far the focus has moved
			// since the gesture began.
			saveScaleFocus.set(detector.getFocusX(), detector.getFocusY());
			return true;
		}

		@Override
		public boolean onScale(ScaleGestureDetector detector) {
			setDrawFrame(true);

			// Each step is held between 0.95 and 1.05, then the cumulative scale is clamped and
			// the factor recomputed to land exactly on the bound: at saveScale 0.98 a factor of
			// 1.05 would give 1.029, so saveScale becomes 1.0 and the factor 1/0.98 ≈ 1.0204.
			float mScaleFactor = (float) Math.min(Math.max(.95f, detector.getScaleFactor()), 1.05);
			float origScale = saveScale;
			saveScale *= mScaleFactor;
			if (saveScale > MAX_SCALE) {
				saveScale = MAX_SCALE;
				mScaleFactor = MAX_SCALE / origScale;
			} else if (saveScale < MIN_SCALE) {
				saveScale = MIN_SCALE;
				mScaleFactor = MIN_SCALE / origScale;
			}

			float focusX = detector.getFocusX();
			float focusY = detector.getFocusY();
			// Translating by the focus drift before scaling about the new focus keeps the sticker
			// under the moving fingers while it grows or shrinks.
			translate(focusX - saveScaleFocus.x, focusY - saveScaleFocus.y);
			saveScaleFocus.set(focusX, focusY);
			scale(mScaleFactor, mScaleFactor, focusX, focusY);

			return true;
		}
	}
}
