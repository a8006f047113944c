// Stand-in for the Brightcove player SDK (com.brightcove.player), which no package registry
// serves: the base activity of a screen that plays a BrightcoveVideoView.
package com.brightcove.player.view;

import android.app.Activity;

public class BrightcovePlayer extends Activity {

    public static final String TAG = "BrightcovePlayer";

    protected BrightcoveVideoView brightcoveVideoView;
}
