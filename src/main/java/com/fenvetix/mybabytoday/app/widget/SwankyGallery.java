package com.fenvetix.mybabytoday.app.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.fenvetix.calendarapp.app.model.BabyPhoto;
import com.newrelic.agent.android.instrumentation.BitmapFactoryInstrumentation;
import com.newrelic.agent.android.instrumentation.HttpInstrumentation;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;

/**
 * Wraps a ViewPager of zoomable images and decides itself which of the pager or the current image
 * gets each touch.
 */
public class SwankyGallery extends FrameLayout {

    private ViewPager mViewPager;
    private float xPosPrev;
    private ViewPager.OnPageChangeListener mPageChangeListener = null;

    public SwankyGallery(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        //create and hold on to a reference to the ViewPager
        mViewPager = new ViewPager(context, attrs);
        //don't let the view pager save its own state
        mViewPager.setSaveEnabled(false);
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            // Starts at 0 to match the pager's first page before any selection event.
            private int currentItem = 0;
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if(mPageChangeListener != null) {
                    mPageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
                }
            }

            @Override
            public void onPageSelected(int position) {
                // Pages are found by the tag set to their position in instantiateItem; a zoomed
                // page that is left is reset to unscaled when the user comes back.
                SwankyImageView prev = (SwankyImageView)findViewWithTag(currentItem);
                if(prev != null && prev.getCurrentScale() > 1.0f) {
                    prev.resetScale();
                }
                currentItem = position;
                if(mPageChangeListener != null) {
                    mPageChangeListener.onPageSelected(position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if(mPageChangeListener != null) {
                    mPageChangeListener.onPageScrollStateChanged(state);
                }
            }
        });
        //add the viewPager to mine
        addView(mViewPager);

    }

    public SwankyGallery(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwankyGallery(Context context) {
        this(context, null);
    }

    /**
     * Only one listener is kept; a new call replaces the old one, and null turns forwarding off.
     */
    public void setOnPageChangedListener(ViewPager.OnPageChangeListener mPageChangeListener){
        this.mPageChangeListener = mPageChangeListener;
    }

    public int getCurrentItem() {
        return mViewPager.getCurrentItem();
    }

    public void setAdapter(SwankyAdapter adapter) {
        mViewPager.setAdapter(adapter);
    }

    public void setCurrentItem(int item, boolean smoothScroll) {
        mViewPager.setCurrentItem(item, smoothScroll);
    }

    /**
     * Returning true means children never get touches directly; onTouchEvent below routes them by
     * hand.
     */
    @Override
    public final boolean onInterceptTouchEvent(MotionEvent event) {
        //we own all touch events that reach us
        return true;
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        final int action = event.getAction() & MotionEvent.ACTION_MASK;
        /*
        Touch events are split between the ViewPager and the current image view:
        when zoomed, moves go to the image view (and to the ViewPager only at the image edges);
        when not zoomed, single finger moves go to the ViewPager.
        */

        final SwankyImageView currentView = getCurrentView();
        if (currentView == null) {
            // no page to route to yet
            xPosPrev = event.getX();
            return true;
        }

        try{
            switch(action) {
            case MotionEvent.ACTION_DOWN: {
                // The pager sees the down in its intercept step too, so it records the start point
                // it needs to begin a drag on later moves.
                mViewPager.onInterceptTouchEvent(event);

                //dispatch the events to the ontouches
                mViewPager.onTouchEvent(event);
                currentView.onTouchEvent(event);
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                if (event.getPointerCount() > 1) {
                    //multi finger moves only go to the image view
                    currentView.onTouchEvent(event);
                } else if (currentView.getCurrentScale() == 1.0f){
                    try {
                        mViewPager.onTouchEvent(event);
                    } catch (IllegalArgumentException e) {
                        //ignore events the view pager rejects
                        assert mViewPager != null;
                    }
                } else {
                    //we are zoomed so pass the touchMove to the image view and possibly the view pager if at the boundaries.

                    //dispatch the events
                    currentView.onTouchEvent(event);

                    //scan to the left or right with one finger
                    if((xPosPrev < event.getX() && !currentView.canScrollLeft()) || (xPosPrev > event.getX() && !currentView.canScrollRight())) {
                        mViewPager.onTouchEvent(event);
                    }
                }
                break;
            }
            case MotionEvent.ACTION_POINTER_DOWN: {

                currentView.onTouchEvent(event);
                break;
            }
            case MotionEvent.ACTION_POINTER_UP: {

                currentView.onTouchEvent(event);
                break;
            }
            default: {
                mViewPager.onTouchEvent(event);
                currentView.onTouchEvent(event);
            }
            }
        } catch(IllegalArgumentException e) {
            //ignore events the view pager rejects
        }

        // Updated after every event, including the down, so the first move compares against where
        // the finger went down.
        xPosPrev = event.getX();
        return true;
    }

    private SwankyImageView getCurrentView() {
        return (SwankyImageView)findViewWithTag(getCurrentItem());
    }

    public static class SwankyAdapter extends PagerAdapter
    {
        private List<BabyPhoto> babyPhotos;
        private Context mContext;

        public SwankyAdapter(Context context, List<BabyPhoto> babyPhotos) {
            mContext = context;
            this.babyPhotos = babyPhotos;
        }

        @Override
        public SwankyImageView instantiateItem(ViewGroup container, int position) {

            //create the page, load the image and add to container
            SwankyImageView img = new SwankyImageView(mContext);
            img.setCenterInside(true);

            // Uri on device
            BabyPhoto photo = babyPhotos.get(position);
            try {
                // Load the bitmap with caching enabled
                URL url = new URL(photo.getUri());
                // The connection goes through the New Relic wrapper so the request is measured;
                // the stream from getContent is decoded as a bitmap.
                URLConnection conn = HttpInstrumentation.openConnection(url.openConnection());
                conn.setUseCaches(true);
                Bitmap bMap = BitmapFactoryInstrumentation.decodeStream((InputStream) conn.getContent());
                img.setImageBitmap(bMap);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }


            container.addView(img);
            //set a tag so we can identify this view during scrolling
            img.setTag(position);
            return img;
        }

        @Override
        public int getCount() {
            return babyPhotos.size();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View)object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the view itself as the page key, so identity comparison is
            // enough.
            return view == object;
        }
    }

}
