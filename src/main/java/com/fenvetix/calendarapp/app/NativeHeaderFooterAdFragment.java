/*
 * Maps the header and footer ad containers to ad builders: the header container gets the header
 * builder and any other id gets the footer builder, with both supplied by subclasses.
 */
package com.fenvetix.calendarapp.app;

import com.fenvetix.app.ads.NativeAdBuilder;
import com.fenvetix.calendarapp.R;

public abstract class NativeHeaderFooterAdFragment extends
		BaseNativeAdFragment {

	@Override
	public int[] getAdRootViewIds() {
		return new int[] {R.id.header_ad_container, R.id.footer_ad_container};
	}

	@Override
	public NativeAdBuilder getBuilderForViewId(int localId) {
		return (localId == R.id.header_ad_container) ? getHeaderBuilder() : getFooterBuilder();
	}

	protected abstract NativeAdBuilder getHeaderBuilder();

	protected abstract NativeAdBuilder getFooterBuilder();

}
