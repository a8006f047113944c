// Stand-in for the Brightcove player SDK (com.brightcove.player), which no package registry
// serves: gets the result of a catalog lookup.
package com.brightcove.player.media;

import com.brightcove.player.model.Video;

public interface VideoListener {

    void onVideo(Video video);

    void onError(String error);
}
