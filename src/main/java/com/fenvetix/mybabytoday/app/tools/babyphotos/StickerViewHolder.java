/*
 * One sticker cell shows a label and an image that Picasso loads from a url at 200 by 200. A tap
 * adds the sticker to the activity and a long press shows its detail. The touch listener hides the
 * detail on release or once the finger drags past a threshold. The activity reference is static,
 * so it is shared by all holders and replaced by each generateViewHolder call.
 */
package com.fenvetix.mybabytoday.app.tools.babyphotos;

import android.graphics.PointF;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvetix.calendarapp.util.PicassoCache;
import com.fenvetix.mybabytoday.R;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.lang.ref.WeakReference;

public class StickerViewHolder extends RecyclerView.ViewHolder {

    /**
     * Static: each generateViewHolder call overwrites it, so every holder acts on the activity
     * passed most recently.
     */
    private static WeakReference<BabyPhotoCreateActivity> activityWeakReference;
    public static final int STICKER_SIZE = 200;
    /**
     * Drag distance in raw screen pixels, checked on each axis separately.
     */
    public static final int STICKER_DETAIL_DRAG_THRESHOLD = 15;
    private View root;
    private ImageView sticker;
    private TextView label;
    private String stickerUrl;
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            BabyPhotoCreateActivity activity = activityWeakReference.get();
            // Taps are ignored when the activity is gone or no url has been bound.
            if (activity != null && stickerUrl != null && !stickerUrl.isEmpty()) {
                activity.addSticker(stickerUrl);
            }
        }
    };
    private View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            boolean consumed = false;
            BabyPhotoCreateActivity activity = activityWeakReference.get();
            if (activity != null && stickerUrl != null && !stickerUrl.isEmpty()) {
                activity.showStickerDetail(stickerUrl);
                consumed = true;
            }
            // Returns false when no detail was shown, leaving the long press unconsumed.
            return consumed;
        }
    };
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            BabyPhotoCreateActivity activity = activityWeakReference.get();
            if (activity != null) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // The start point uses raw screen coordinates, so they do not depend on
                        // where the view sits.
                        initialTouchPoint.set(event.getRawX(), event.getRawY());
                        break;
                    case MotionEvent.ACTION_UP:
                        activity.hideStickerDetail();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Hide the detail once the finger drags past the threshold
                        float diffX = Math.abs(initialTouchPoint.x - event.getRawX());
                        float diffY = Math.abs(initialTouchPoint.y - event.getRawY());
                        // For example, a down at (100,100) and a move to (110,116) gives diffY 16,
                        // which reaches 15 and hides the detail.
                        if (diffX >= STICKER_DETAIL_DRAG_THRESHOLD || diffY >= STICKER_DETAIL_DRAG_THRESHOLD) {
                            activity.hideStickerDetail();
                        }
                        break;
                }
            }
            // Never consumes the event, so the click and long-click listeners still fire.
            return false;
        }
    };
    private Callback stickerCallback = new Callback() {
        @Override
        public void onSuccess() {
            // After a failed load the cell shows the error drawable and stops being clickable; a
            // later successful bind makes it clickable again.
            root.setClickable(true);
        }

        @Override
        public void onError() {
            root.setClickable(false);
        }
    };
    /**
     * Start of the current gesture, set on ACTION_DOWN and compared on each ACTION_MOVE.
     */
    private PointF initialTouchPoint = new PointF();

    public StickerViewHolder(View itemView) {
        super(itemView);
        root = itemView.findViewById(R.id.root);
        sticker = (ImageView) itemView.findViewById(R.id.sticker);
        label = (TextView) itemView.findViewById(R.id.label);
        root.setOnClickListener(clickListener);
        root.setOnLongClickListener(longClickListener);
        root.setOnTouchListener(touchListener);
    }

    public void setLabel(String s) {
        label.setText(s);
    }

    public void setSticker(String url) {
        // The url is kept so the click and long-click listeners can pass it to the activity.
        stickerUrl = url;
        PicassoCache.get(activityWeakReference.get());
        Picasso.with(activityWeakReference.get())
                .load(stickerUrl)
                .resize(STICKER_SIZE, STICKER_SIZE)
                .error(R.drawable.sticker_error)
                .into(sticker, stickerCallback);
    }

    public static RecyclerView.ViewHolder generateViewHolder(BabyPhotoCreateActivity bpca, ViewGroup viewGroup) {
        // Replaces the shared activity reference before building the holder.
        activityWeakReference = new WeakReference<>(bpca);
        return new StickerViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.sticker_grid_item, viewGroup, false));
    }

}
