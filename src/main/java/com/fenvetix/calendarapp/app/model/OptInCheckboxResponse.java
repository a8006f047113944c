package com.fenvetix.calendarapp.app.model;

import com.google.gson.annotations.SerializedName;

/**
 * Object representing the data needed to show the opt in checkbox option on the settings page.
 */
public class OptInCheckboxResponse {

	/**
	 * The JSON key names must match exactly, including case.
	 */
	@SerializedName("Show_Opt_In_CheckBox")
	public boolean showCheckbox;

	@SerializedName("Checked_By_Default")
	public boolean isChecked;
}
