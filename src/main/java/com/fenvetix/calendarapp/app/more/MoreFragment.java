/*
 * Fills the shared list menu with theme-selected string arrays and decides what each row's URL
 * does. A mailto URL opens an email chooser with a prefilled feedback message, and the keywords
 * about, more_apps and settings open activities. Any other URL opens a web content screen when the
 * network is available, or a no-connectivity dialog when it is not. When the hosting activity was
 * started with the settings deep-link extra, the settings screen opens once the view exists.
 */
package com.fenvetix.calendarapp.app.more;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import com.fenvetix.app.TrackPageView;
import com.fenvetix.calendarapp.R;
import com.fenvetix.calendarapp.app.AboutActivity;
import com.fenvetix.calendarapp.app.BaseApplication;
import com.fenvetix.calendarapp.app.ClassConfig;
import com.fenvetix.calendarapp.app.NetworkUtil;
import com.fenvetix.calendarapp.app.ResourceHelper;
import com.fenvetix.calendarapp.app.ThemeConfig;
import com.fenvetix.calendarapp.app.TrackingHelper;
import com.fenvetix.calendarapp.app.WebContentActivity;

/**
 * The "More" section of the app
 */
@TrackPageView(omniturePage = "More", flurryPage = "morePage")
public class MoreFragment extends MenuFragment {

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// Only the key's presence counts. The extra stays on the intent, so this runs each time
		// the view is created for that activity.
		if (getActivity() != null && getActivity().getIntent() != null && getActivity().getIntent()
				.getExtras() != null && getActivity().getIntent().getExtras().containsKey(EXTRA_DEEP_LINK_SETTINGS)) {
			Intent i = new Intent(getActivity(), ClassConfig.getInstance().settings_activity_class);
			startActivity(i);
		}


	}

	@Override
	protected String[] getMenuLabels() {
		return getResources().getStringArray(ThemeConfig.getInstance().array.more_titles);
	}

	@Override
	protected String[] getIcons() {
		return getResources().getStringArray(ThemeConfig.getInstance().array.more_icons);
	}

	@Override
	protected String[] getUrls() {
		return getResources().getStringArray(ThemeConfig.getInstance().array.more_urls);
	}

	@Override
	public void onMenuItemClicked(String url) {
		ThemeConfig themeConfig = ThemeConfig.getInstance();
		Resources res = getResources();
		if (url.startsWith("mailto:")) {
			TrackingHelper.getInstance().trackSimpleEvent("Feedback", this);

			// Send email
			final Intent emailIntent = new Intent(Intent.ACTION_SEND);
			emailIntent.setType("plain/text");
			// Stripping the prefix leaves the recipient, so mailto:feedback becomes feedback.
			emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{url.replace("mailto:", "")});
			emailIntent.putExtra(Intent.EXTRA_SUBJECT, res.getString(themeConfig.string.more_feedback_subject));

			// Add some helpful information to the body
			String fmt = res.getString(themeConfig.string.more_feedback_body, ResourceHelper
					.getVersionText(getActivity(), (BaseApplication) getActivity().getApplication()), Build.VERSION.RELEASE, Build.MODEL);
			// Matches <br/> and <br /> with any number of spaces and turns them into line breaks
			// for the plain text body.
			fmt = fmt.replaceAll("<br */>", "\n");
			emailIntent.putExtra(Intent.EXTRA_TEXT, fmt);

			// page name used for tracking this feedback event
			emailIntent.putExtra("extra_tracking_page_name", "Feedback");

			startActivity(Intent.createChooser(emailIntent, res.getString(themeConfig.string.more_feedback_choice)));
		} else if (url.equals("about")) {
			Intent i = new Intent(getActivity(), AboutActivity.class);
			startActivity(i);
		} else if (url.equals("more_apps")) {
			Intent i = new Intent(getActivity(), ClassConfig.getInstance().more_apps_activity_class);
			startActivity(i);
		} else if (url.equals("settings")) {
			Intent i = new Intent(getActivity(), ClassConfig.getInstance().settings_activity_class);
			startActivity(i);
		} else {
			if (NetworkUtil.isNetworkAvailable(getActivity())) {
				Intent i = new Intent(getActivity(), WebContentActivity.class);
				i.putExtra("url", url);

				// Tracking page names for specific screens
				if (url.endsWith("help-android-pregnancy")) {
					i.putExtra("extra_tracking_page_name", "FAQ");
				} else if (url.startsWith("http://community")) {
					i.putExtra("extra_tracking_page_name", "Community");
				} else if (url.equals("http://www.fenvetix.com")) {
					i.putExtra("extra_tracking_page_name", "Fenvetix.com");
				}

				startActivity(i);
			} else {
				NetworkUtil.showNoConnectivityDialog(res.getString(R.string
												.no_network_connectivity_dialog_title),
						res.getString(R.string.no_network_connectivity_dialog_message), res
								.getString(R.string.no_network_connectivity_dialog_button_text),
						getActivity());
			}
		}
	}
}
