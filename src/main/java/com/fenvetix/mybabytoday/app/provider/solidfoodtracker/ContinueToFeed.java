/*
 * Says whether to keep feeding a food and maps each value to a string resource.
 */
package com.fenvetix.mybabytoday.app.provider.solidfoodtracker;

import com.fenvetix.mybabytoday.R;

public enum ContinueToFeed {
	/**
	 * Rows store the ordinal, so reordering these changes what saved rows mean.
	 */
	OTHER,
	YES,
	NO;
	
	public static int getResIdForEnum(ContinueToFeed continueToFeed) {
		int message;
		switch (continueToFeed) {
		case YES:
			message = R.string.continue_to_feed_yes;
			break;
		case NO:
			message = R.string.continue_to_feed_no;
			break;
		case OTHER:
			//fall through
		default:
			message = R.string.continue_to_feed_other;
		}
		
		return message;
	}

}
