// Stand-in for the Google IMA SDK v3 (com.google.ads.interactivemedia.v3), which no package
// registry serves: where an ad is shown, and with which player. Nothing is loaded into it here.
package com.google.ads.interactivemedia.v3.api;

import android.view.ViewGroup;

import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer;

public class AdDisplayContainer {

    private VideoAdPlayer mPlayer;

    private ViewGroup mAdContainer;

    AdDisplayContainer() {
    }

    public void setPlayer(VideoAdPlayer player) {
        mPlayer = player;
    }

    public void setAdContainer(ViewGroup adContainer) {
        mAdContainer = adContainer;
    }
}
