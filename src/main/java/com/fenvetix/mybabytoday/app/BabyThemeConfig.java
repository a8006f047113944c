/*
 * Fills the tables inherited from ThemeConfig with this app's own layout, id, string, array,
 * drawable and color resources, so code working through ThemeConfig gets this app's resources. All
 * values are set once in the constructor.
 */
package com.fenvetix.mybabytoday.app;

import com.fenvetix.calendarapp.app.ThemeConfig;
import com.fenvetix.mybabytoday.R;

public class BabyThemeConfig extends ThemeConfig {
	
	public BabyThemeConfig(){
		
		// Each field on the left is a slot in ThemeConfig and gets the matching resource from this
		// app's R class.
		layout.calendar_container = R.layout.calendar_container;
		layout.calendarlist_day = R.layout.calendarlist_day;
		layout.calendarlist_bookend = R.layout.calendarlist_bookend;
		layout.about = R.layout.about;
		layout.signup = R.layout.signup;
		layout.login = R.layout.login;
		
		id.day_item_container = R.id.day_item_container;
		id.calendarlist_day_shadow_upper = R.id.calendarlist_day_shadow_upper;
		id.calendarlist_day_shadow_lower = R.id.calendarlist_day_shadow_lower;
		id.calendarlist_day_divider = R.id.calendarlist_day_divider;
		id.activity_checkbox = R.id.activity_checkbox;
		id.day_label = R.id.day_label;
		id.artifact_category_label = R.id.artifact_category_label;
		id.artifact_title_label = R.id.artifact_title_label;
		id.artifact_teaser = R.id.artifact_teaser;
		id.artifact_thumbnail = R.id.artifact_thumbnail;
		id.artifact_divider = R.id.artifact_divider;
		id.day_right_outer_container = R.id.day_right_outer_container;
		id.days_togo_label = R.id.days_togo_label;
		id.calendar_container_label = R.id.calendar_container_label;
		// Here the slot name differs from the resource name: the detail label slot takes
		// R.id.detail_label.
		id.calendar_container_detail_label = R.id.detail_label;
		id.about_copyright = R.id.about_copyright;
		id.about_version = R.id.about_version;
		// Signup and login fields use separate ids, so each form's email and password views are
		// looked up separately.
		id.signupEmail = R.id.signup_email;
		id.loginEmail = R.id.login_email;
		id.signupPass = R.id.signup_password;
		id.loginPass = R.id.login_password;
		id.signupBirthDate = R.id.signup_birth_date;

		string.app = 0;
		string.timeline_today = R.string.timeline_today;
		string.calendarview_daystogo_n = R.string.calendarview_daystogo_n;
		string.no_network_msg_video = R.string.no_network_msg_video;
		string.birth_club = R.string.birth_club;
		string.website_toolate_url = R.string.website_toolate_url;
		string.website_toosoon_url = R.string.website_toosoon_url;
		string.calendar_toolate_category = R.string.calendar_toolate_category;
		string.calendar_toosoon_category = R.string.calendar_toosoon_category;
		string.calendar_toolate_teaser = R.string.calendar_toolate_teaser;
		string.calendar_toosoon_teaser = R.string.calendar_toosoon_teaser;
		string.more_feedback_body = R.string.more_feedback_body;
		string.more_feedback_choice = R.string.more_feedback_choice;
		string.more_feedback_subject = R.string.more_feedback_subject;
		string.bc_player_id = R.string.bc_player_id;
		string.bc_player_key = R.string.bc_player_key;
		string.bc_player_token = R.string.bc_player_token;
	
		// The three more-screen arrays are set together.
		array.more_urls = R.array.more_urls;
		array.more_icons = R.array.more_icons;
		array.more_titles = R.array.more_titles;
		array.video_urls = R.array.video_urls;
		
		drawable.shape_bg_current_day = R.drawable.shape_bg_current_day;
		// The header background slot takes month_header_background, and a color slot with the same
		// name is set below.
		drawable.cal_container_header_background = R.drawable.month_header_background;
		drawable.background_tile = R.drawable.bg_fill;
		// background_header and bg_header_tiled both point to the same tiled drawable.
		drawable.background_header = R.drawable.bg_header_tiled;
		drawable.bg_header_tiled = R.drawable.bg_header_tiled;
		// Uses the _sel variant of the add-checklist-item drawable.
		drawable.btn_add_checklist_item = R.drawable.btn_add_checklist_item_sel;
	   
		color.background_blue = R.color.background_blue;
		color.current_category_text_color = R.color.current_category_text_color;
		// The header text slot takes the header_tan color.
		color.header_text = R.color.header_tan;
		color.selector_blue = R.color.selector_blue;
		// The calendar container header color takes tab_selected_start.
		color.cal_container_header_background = R.color.tab_selected_start;
	}
}
