/*
 * Adds baby-specific analytics to the shared native video player: the Omniture page name carries
 * the video's title and day, and the Flurry parameters gain a day entry.
 */
package com.fenvetix.mybabytoday.app;

import com.fenvetix.app.TrackPageView;
import com.fenvetix.calendarapp.app.BcNativePlayerActivity;

import java.util.HashMap;
import java.util.Map;

@TrackPageView(flurryPage="playingVideo")
public class BabyNativePlayerActivity extends BcNativePlayerActivity {

    final static String OMNITURE_PAGENAME_PATTERN = "Video Page | %s | Day %d";

    public String getOmniturePageName() {
        return String.format(OMNITURE_PAGENAME_PATTERN, getArtifact().getTitle(), getArtifact().getDaysIn());
    }

    @Override
    public Map<String, String> getFlurryParams() {
        // The put below casts the map to HashMap, so the base class must return a HashMap.
        Map<String, String> params = super.getFlurryParams();
        ((HashMap<String, String>)params).put("day", Integer.toString(getArtifact().getDaysIn()));
        return params;
    }
}
