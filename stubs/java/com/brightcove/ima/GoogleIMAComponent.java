// Stand-in for Brightcove's Google IMA plug-in (com.brightcove.ima), which no package registry
// serves. It would ask for pre-roll ads through the emitter; no ad service is reachable here,
// so it asks for none and its ad player plays nothing.
package com.brightcove.ima;

import com.brightcove.player.event.EventEmitter;
import com.brightcove.player.view.BrightcoveVideoView;
import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer;

public class GoogleIMAComponent {

    private final VideoAdPlayer mVideoAdPlayer = new VideoAdPlayer() {
    };

    public GoogleIMAComponent(BrightcoveVideoView videoView, EventEmitter eventEmitter) {
    }

    public VideoAdPlayer getVideoAdPlayer() {
        return mVideoAdPlayer;
    }
}
