// Stand-in for the Brightcove player SDK (com.brightcove.player), which no package registry
// serves: a video of the catalog.
package com.brightcove.player.model;

public class Video {

    private final String mId;

    public Video(String id) {
        mId = id;
    }
}
