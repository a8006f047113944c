/*
 * Reaction to a tried food; rows store its ordinal, so order matters.
 */
package com.fenvetix.mybabytoday.app.provider.solidfoodtracker;

public enum SolidFoodReaction {
	YUM, 	YUCK, 	NOT_SURE, 	OTHER;
}
