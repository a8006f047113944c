package com.fenvetix.calendarapp.app.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.fenvetix.calendarapp.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Handles stickers. The stickers must be handled as one object, however
 * scaling & rotating must occur on a per-sticker basis. Therefore, all touch
 * events occur in this class and then translations are handled on a per-sticker
 * basis.
 */
public class StickerRelativeLayout extends RelativeLayout {

	// Implement single tap via a threshold. Phones are so sensitive, that a
	// tiny orientation change can form a single tap as a move. Can't assume the
	// sticker won't move when trying to single tap as the user can't hold
	// perfectly still.
	private float SINGLE_TAP_THRESHOLD = 6.67f;
	private PointF lastTouchDown;

	// Keep track of the last motion events to implement translations and
	// rotations.
	private PointF lastMove;
	private float saveAngle;
	private long lastTouchDownTime;

	// time in milliseconds after touch down before moves are applied
	private static final float ACTION_MOVE_THRESHOLD = 80f;

	private List<StickerImageView> stickers;

	public StickerRelativeLayout(Context context) {
		super(context);
		init();
	}

	public StickerRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public StickerRelativeLayout(Context context, AttributeSet attr,
			int defStyle) {
		super(context, attr, defStyle);
		init();
	}

	private void init() {
		stickers = new ArrayList<StickerImageView>();

		lastMove = new PointF();
		lastTouchDown = new PointF();

		// Ensure constant dimension across different devices
		SINGLE_TAP_THRESHOLD = dpToPx(SINGLE_TAP_THRESHOLD);
	}

	public void addSticker(StickerImageView bsiv) {
		// Deactivate the other stickers so only the new one shows its frame.
		hideStickerFrames();
		deactivateAll();

		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		layoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.image);
		layoutParams.addRule(RelativeLayout.ALIGN_TOP, R.id.image);
		layoutParams.addRule(RelativeLayout.ALIGN_LEFT, R.id.image);
		layoutParams.addRule(RelativeLayout.ALIGN_RIGHT, R.id.image);
		bsiv.setLayoutParams(layoutParams);

		stickers.add(bsiv);
		addView(bsiv);
	}

	public List<StickerImageView> getStickers() {
		return stickers;
	}

	public void removeSticker(StickerImageView bsiv) {
		deactivateAll();
		stickers.remove(bsiv);
		removeView(bsiv);

		// Activate the top sticker, if it exists
		activateTopSticker();
	}

	public void removeAllStickers() {
		for (StickerImageView bsiv : stickers) {
			removeView(bsiv);
		}
		stickers.clear();
	}

	private float dpToPx(float dp) {
		Resources r = getResources();
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics());
	}

	private static float getAngle(MotionEvent event) {
		return getAngle(event, 0, 1);
	}

	private static float getAngle(MotionEvent event, int index1, int index2) {
		float x = event.getX(index2) - event.getX(index1);
		float y = event.getY(index2) - event.getY(index1);

		// The arguments are in (x, y) order rather than (y, x), so the result is an angle measured
		// from the vertical axis. Only differences between two angles are used, so the offset
		// cancels out.
		return (float) (Math.atan2(x, y) * -180 / Math.PI);
	}

	public void hideStickerFrames() {
		for (StickerImageView bsiv : stickers) {
			bsiv.setDrawFrame(false);
		}
	}

	private void deactivateAll() {
		for (StickerImageView bsiv : stickers) {
			bsiv.deactivate();
		}
	}

	private void drawTopStickersFrame() {
		if (stickers != null && !stickers.isEmpty()) {
			// The list tail is the top-most sticker, kept in sync by the reorder in
			// checkForOtherStickerTouch.
			StickerImageView bsiv = stickers.get(stickers.size() - 1);
			bsiv.setDrawFrame(true);
		}
	}

	private void activateTopSticker() {
		if (stickers != null && !stickers.isEmpty()) {
			StickerImageView bsiv = stickers.get(stickers.size() - 1);
			bsiv.activate();
		}
	}

	// one sticker can be active at a time
	private StickerImageView getCurrentSticker() {
		for (StickerImageView bsiv : stickers) {
			if (bsiv.isActive()) {
				return bsiv;
			}
		}
		return null;
	}

	private boolean checkForOtherStickerTouch(PointF touchDown) {
		// Searched from the top down so the visually top-most sticker wins on overlaps.
		for (int i = stickers.size() - 1; i >= 0; i--) {
			StickerImageView bsiv = stickers.get(i);
			if (bsiv.checkForStickerTouch(touchDown)) {
				stickers.remove(bsiv);
				// Moves the touched sticker to the end of the list so it becomes the top sticker,
				// matching the bringToFront call in activate.
				stickers.add(bsiv);
				deactivateAll();
				bsiv.activate();
				return true;
			}
		}
		return false;
	}

	// Intercept all touch events to prevent touches falling through to children
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Returning true sends every gesture to this layout's onTouchEvent, where it is applied to
		// the active sticker.
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		PointF touchDown = new PointF(event.getX(), event.getY());
		StickerImageView sticker = getCurrentSticker();
		if (sticker == null) {
			return true;
		}
	
		// The scale detector sees every event, including the ones the switch below ignores.
		sticker.scaleEvent(event);
	
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			lastTouchDownTime = System.nanoTime();
			lastMove.set(touchDown.x, touchDown.y);
			lastTouchDown.set(touchDown.x, touchDown.y);
			if (!sticker.checkForStickerTouch(touchDown) && !sticker.checkForCloseTouch(touchDown)) {
				checkForOtherStickerTouch(touchDown);
			}
			break;
	
		case MotionEvent.ACTION_MOVE:
			// Moves within the first 80 ms after touch down are ignored, so a slightly shaky tap
			// is not treated as a drag.
			long gapTime = TimeUnit.MILLISECONDS.convert(System.nanoTime() - lastTouchDownTime, TimeUnit.NANOSECONDS);
			if (gapTime > ACTION_MOVE_THRESHOLD) {
				// Assume it's no longer a single tap.
				lastTouchDown.set(-50f, -50f);
				sticker.setDrawFrame(true);
	
				if (event.getPointerCount() == 1) {
					float translateX = touchDown.x - lastMove.x;
					float translateY = touchDown.y - lastMove.y;
					sticker.translate(translateX, translateY);
					lastMove.set(touchDown.x, touchDown.y);
				} else if (event.getPointerCount() > 1) {
					float newAngle = getAngle(event);
					float pivotX = (event.getX(0) + event.getX(1)) / 2;
					float pivotY = (event.getY(0) + event.getY(1)) / 2;
					sticker.rotate(newAngle - saveAngle, pivotX, pivotY);
					saveAngle = newAngle;
				}
			}
			break;
	
		case MotionEvent.ACTION_UP:
			// check for single tap here
			if (Math.abs(lastTouchDown.x - touchDown.x) < SINGLE_TAP_THRESHOLD &&
					Math.abs(lastTouchDown.y - touchDown.y) < SINGLE_TAP_THRESHOLD) {
				if (sticker.checkForCloseTouch(touchDown)) {
					removeSticker(sticker);
					// After removal the top sticker is already active; this only redraws its
					// frame.
					drawTopStickersFrame();
				} else if (sticker.checkForStickerTouch(touchDown)) {
					sticker.setDrawFrame(true);
				} else {
					// clicked outside of the current sticker
					hideStickerFrames();
					checkForOtherStickerTouch(touchDown);
				}
			}
			break;
	
		case MotionEvent.ACTION_POINTER_DOWN:
			if (event.getPointerCount() == 2) {
				// record the starting angle of the two-finger rotation
				saveAngle = getAngle(event);
			}
			break;
	
		case MotionEvent.ACTION_POINTER_UP:
			// continue tracking from the pointers that remain down
			if (event.getPointerCount() == 2) {
				// Picks the pointer that stays down so the next single-finger move does not jump.
				int index = 1;
				if (event.getActionIndex() == 1) {
					index = 0;
				}
				lastMove.set(event.getX(index), event.getY(index));
			} else if (event.getPointerCount() > 2) {
				int pointerUp = event.getActionIndex();
				if (pointerUp < 2) {
					int firstPointerIndex = 1;
					if (pointerUp == 1) {
						firstPointerIndex = 0;
					}
					// With three or more pointers, if the lifted pointer was one of the first two,
					// the rotation baseline is rebuilt from the remaining one and pointer 2.
					saveAngle = getAngle(event, firstPointerIndex, 2);
				}
			}
			break;
		}
	
		return true;
	}
}
