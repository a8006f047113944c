/*
 * Lays a header over a list and slides the header up out of view while the finger drags upward,
 * then back as the drag reverses. dispatchTouchEvent turns each move into a vertical step for
 * updateListViewAndHeader, which moves the header and the list by translation only. A fling snaps
 * both to fully shown or fully hidden. Nothing moves until a layout pass gives the header a
 * height.
 */
package com.fenvetix.app.widget;

import android.content.Context;
import android.os.Build;
import android.support.v4.view.GestureDetectorCompat;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.fenvetix.calendarapp.R;

public class QuickReturnHeaderContainer extends FrameLayout
  implements GestureDetector.OnGestureListener {
  private View mHeader;
  private ListView mListView;
  private int mHeaderHeight;
  /**
   * Header translation, kept between mOrigHeaderY - mHeaderHeight (hidden) and mOrigHeaderY
   * (shown).
   */
  private int mHeaderY;
  /**
   * List translation, kept between mOrigListY and mOrigListY + mHeaderHeight so that the list sits
   * just below a shown header.
   */
  private int mListY;
  private int mOrigHeaderY;
  private int mOrigListY;
  private float mPrevScrollY;


  private GestureDetectorCompat mGestureDetector;
  private boolean mQuickReturnEnabled;
  private boolean mReadyForScrolling;

  private float lastTouchY;

  public QuickReturnHeaderContainer(Context context) {
    super(context);
  }

  public QuickReturnHeaderContainer(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public QuickReturnHeaderContainer(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  @Override
  protected void onFinishInflate() {
    super.onFinishInflate();

    // Pointers are not split across children, so one child receives the whole gesture.
    setMotionEventSplittingEnabled(false);
    mListView = (ListView) findViewById(android.R.id.list);
    mHeader = findViewById(R.id.quick_return_header);

    if (!isInEditMode()) {
      ViewTreeObserver vto = mListView.getViewTreeObserver();
      vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
          // The first layout can report a zero header height, so the listener stays until a
          // nonzero height arrives. It then removes itself, using the method name that exists on
          // the running API level.
          if (mHeader.getHeight() != 0) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
              mListView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            } else {
              mListView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }

            mReadyForScrolling = true;

            initListViewValues();
          }
        }
      });

      mGestureDetector = new GestureDetectorCompat(getContext(), this);
    }
  }

  @Override
  public boolean dispatchTouchEvent(MotionEvent event) {
    if (!mQuickReturnEnabled) {
      return super.dispatchTouchEvent(event);
    } else {

      switch (event.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
          lastTouchY = event.getY();
          break;
        case MotionEvent.ACTION_UP:
          break;
        case MotionEvent.ACTION_MOVE:
          // The step is positive when the finger moves up: going from y 300 to 290 gives 10. The
          // list still receives the event through super below.
          updateListViewAndHeader(lastTouchY - (event.getY()));
          mPrevScrollY = event.getY() - lastTouchY;
          lastTouchY = event.getY();
          break;
      }

      mGestureDetector.onTouchEvent(event);
      return super.dispatchTouchEvent(event);
    }
  }

  private void initListViewValues() {
    mHeaderHeight = mHeader.getHeight();
    mHeaderY = 0;
    mOrigHeaderY = mHeaderY;

    mListY = 0;
    mOrigListY = mListY;

    if (mQuickReturnEnabled) {
      mListY = mOrigListY + mHeaderHeight;
      mListView.setTranslationY(mListY);
    }
  }

  private void updateListViewAndHeader(float scrollY) {
    // Until the header has been laid out, no-op.
    if (mReadyForScrolling) {
      // After each call, dispatchTouchEvent stores the negated step in mPrevScrollY. Direction and
      // size therefore come from the last two steps: finger-up steps of 10 and then 10 give
      // scrollUp true and scrollDif -20.
      boolean scrollUp = mPrevScrollY < scrollY;
      float scrollDif = mPrevScrollY - scrollY;

      if (scrollUp) {
        if (mHeaderY + mHeaderHeight >= 0) {
          // The compound assignment truncates the float step to int. At the hidden limit, the list
          // gets a fixed step of -50 instead.
          mHeaderY += scrollDif;
          if (mHeaderY < mOrigHeaderY - mHeaderHeight) {
            mHeaderY = mOrigHeaderY - mHeaderHeight;
            moveListView(-50);
          } else {
            moveListView(scrollDif);
          }

          mHeader.setTranslationY(mHeaderY);
        }  // Already fully hidden, don't hide any further.
        else {
          moveListView(-50);
        }
      } else {

        if (mHeaderY < mOrigHeaderY) {
          mHeaderY += scrollDif;
          if (mHeaderY > mOrigHeaderY) {
            mHeaderY = mOrigHeaderY;
            moveListView(50);
          } else {
            moveListView(scrollDif);
          }

          mHeader.setTranslationY(mHeaderY);
        }  // Already fully shown, don't show any further.
        else {
          moveListView(50);
        }
      }

      mPrevScrollY = scrollY;

    }
  }

  /**
   * Adds the step and clamps the list between its origin and one header height lower. With a
   * 120-pixel header and the list at 120, three steps of -50 give 70, 20, and then -30, which is
   * clamped to 0.
   */
  private void moveListView(float scrollDif) {
    mListY += scrollDif;
    if (scrollDif < 0) {
      if (mListY < mOrigListY) {
        float adjust = mListY - mOrigListY;
        mListY = mOrigListY;
      }
    } else {
      if (mListY > (mOrigListY + mHeaderHeight)) {
        float adjust = (mOrigHeaderY + mHeaderHeight) - mListY;
        mListY = mOrigListY + mHeaderHeight;
      }
    }
    mListView.setTranslationY(mListY);
  }

  @Override
  public boolean onDown(MotionEvent e) {
    return false;
  }

  @Override
  public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
    // A positive velocityY means a downward fling, which shows the header and pushes the list
    // below it. Any other fling moves both to the hidden positions.
    if (mQuickReturnEnabled) {
      if (velocityY > 0) {
        mHeaderY = mOrigHeaderY;
        mListY = mOrigListY + mHeaderHeight;
        mHeader.setTranslationY(mHeaderY);
        mListView.setTranslationY(mListY);
      } else {
        mHeaderY = mOrigHeaderY - mHeaderHeight;
        mListY = mOrigListY;
        mHeader.setTranslationY(mHeaderY);
        mListView.setTranslationY(mListY);
      }
    }
    return false;
  }

  @Override
  public void onLongPress(MotionEvent e) {
  }

  @Override
  public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
    return false;
  }

  @Override
  public void onShowPress(MotionEvent e) {
  }

  @Override
  public boolean onSingleTapUp(MotionEvent e) {
    return false;
  }

  public void setQuickReturnEnabled(boolean enableQuickReturn) {
    mQuickReturnEnabled = enableQuickReturn;

    if (!mQuickReturnEnabled) {
      // When quick return is disabled, the list goes back to translation mOrigHeaderY, which is 0.
      // The header is made invisible but keeps its layout space.
      mListView.setTranslationY(mOrigHeaderY);
      mHeader.setVisibility(View.INVISIBLE);
    } else {
      mListView.setTranslationY(mOrigListY + mHeaderHeight);
      mHeader.setTranslationY(mOrigHeaderY);
      mHeader.setVisibility(View.VISIBLE);
    }
  }
}
