/*
 * Overrides the two ad-builder hooks of the header/footer ad fragment so that feeding tool screens
 * get feeding-specific header and footer native ads, each built against the hosting activity.
 */
package com.fenvetix.mybabytoday.app.tools.feeding;

import com.fenvetix.app.ads.NativeAdBuilder;
import com.fenvetix.app.ads.NativeAdFactory;
import com.fenvetix.calendarapp.app.NativeHeaderFooterAdFragment;

public class BaseFeedingAdFragment extends NativeHeaderFooterAdFragment{
	@Override
	protected NativeAdBuilder getHeaderBuilder() {
		return NativeAdFactory.newFeedingToolHeaderAdBuilder(getActivity());
	}

	@Override
	protected NativeAdBuilder getFooterBuilder() {
		return NativeAdFactory.newFeedingToolFooterAdBuilder(getActivity());
	}
}
