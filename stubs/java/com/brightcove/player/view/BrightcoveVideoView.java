// Stand-in for the Brightcove player SDK (com.brightcove.player), which no package registry
// serves: the video view with its list of videos and its event emitter. There is no media to
// play here: start() reports the view prepared and emits "play" when it has a video, and nothing
// is drawn.
package com.brightcove.player.view;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.brightcove.player.event.Event;
import com.brightcove.player.event.EventEmitter;
import com.brightcove.player.event.EventListener;
import com.brightcove.player.model.Video;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BrightcoveVideoView extends FrameLayout {

    private final List<Video> mVideos = new ArrayList<>();

    private final Emitter mEventEmitter = new Emitter();

    private MediaPlayer.OnPreparedListener mOnPreparedListener;

    private MediaPlayer.OnCompletionListener mOnCompletionListener;

    public BrightcoveVideoView(Context context) {
        super(context);
    }

    public BrightcoveVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener) {
        mOnPreparedListener = listener;
    }

    public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
        mOnCompletionListener = listener;
    }

    public EventEmitter getEventEmitter() {
        return mEventEmitter;
    }

    public List<Video> getList() {
        return mVideos;
    }

    public void add(Video video) {
        mVideos.add(video);
    }

    /**
     * Starts the first video, if there is one.
     */
    public void start() {
        if (mVideos.isEmpty()) {
            return;
        }
        if (mOnPreparedListener != null) {
            // No MediaPlayer stands behind this view.
            mOnPreparedListener.onPrepared(null);
        }
        Map<String, Object> properties = new HashMap<>();
        properties.put("video", mVideos.get(0));
        mEventEmitter.emit("play", properties);
    }

    private static class Emitter implements EventEmitter {

        private final Map<String, List<EventListener>> mListeners = new HashMap<>();

        private int mNextId;

        @Override
        public int on(String eventType, EventListener listener) {
            List<EventListener> listeners = mListeners.get(eventType);
            if (listeners == null) {
                listeners = new ArrayList<>();
                mListeners.put(eventType, listeners);
            }
            listeners.add(listener);
            return mNextId++;
        }

        @Override
        public void emit(String eventType, Map<String, Object> properties) {
            List<EventListener> listeners = mListeners.get(eventType);
            if (listeners == null) {
                return;
            }
            Event event = new Event(eventType, properties);
            for (EventListener listener : new ArrayList<>(listeners)) {
                listener.processEvent(event);
            }
        }

        @Override
        public void respond(Event event) {
            // Nothing here asks for answers: no ads are requested.
        }
    }
}
