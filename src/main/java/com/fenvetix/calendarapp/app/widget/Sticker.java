/*
 * Plain data holder for a sticker's label and image URL, with the JSON keys Gson maps onto each
 * field.
 */
package com.fenvetix.calendarapp.app.widget;

import com.google.gson.annotations.SerializedName;

public class Sticker {
	@SerializedName("sticker_label")
	public String label;

	@SerializedName("sticker_url")
	public String url;

}
