// Stand-in for the Brightcove player SDK (com.brightcove.player), which no package registry
// serves. There is no video service here: a lookup finds the video of the given id, handed to
// the listener on the main thread, and it carries no media.
package com.brightcove.player.media;

import android.os.Handler;
import android.os.Looper;

import com.brightcove.player.model.Video;

public class Catalog {

    private final String mToken;

    public Catalog(String token) {
        mToken = token;
    }

    public void findVideoByID(final String id, final VideoListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onVideo(new Video(id));
            }
        });
    }
}
