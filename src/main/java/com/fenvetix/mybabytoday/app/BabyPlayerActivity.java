/*
 * Reports each played video to two analytics trackers. One gets a page view named from the
 * channel, the video's title and its day number; the other gets a "playingVideo" event carrying
 * that day.
 */
package com.fenvetix.mybabytoday.app;

import com.fenvetix.calendarapp.app.BcPlayerActivity;
import com.fenvetix.calendarapp.app.TrackingHelper;
import com.fenvetix.calendarapp.common.Artifact;

import java.util.HashMap;
import java.util.Map;

public class BabyPlayerActivity extends BcPlayerActivity {

	static final String OMNITURE_PAGENAME_PATTERN = "%s | Video Page | %s | Day %d";

	@Override
	protected void trackView(Artifact artifact) {
		TrackingHelper trackingHelper = TrackingHelper.getInstance();
		
		String omniturePageName = String.format(OMNITURE_PAGENAME_PATTERN, TrackingHelper.omnitureChannel, artifact.getTitle(), artifact.getDaysIn());
		
		trackingHelper.trackOmniturePage(omniturePageName, null);
		
		// The event parameters hold only the day number, as a string.
		Map<String, String> flurryEventParameters = new HashMap<String, String>(1) {{
			put("day", Integer.toString(artifact.getDaysIn()));
		}};
		trackingHelper.trackFlurryEvent("playingVideo", true, flurryEventParameters);
	}
}
