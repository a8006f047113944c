/*
 * Shows the sleep schedule for one age group: a header in a font loaded from assets, a fixed
 * summary line, an HTML description with links, and a SleepScheduleView. onViewCreated takes the
 * age from the AGE_IN_MONTHS argument. refreshForAgeGroup is public and can be called again to
 * switch groups; each call ends by scrolling back to the top. Links in the description are
 * replaced by LinkSpan, which opens WebContentActivity when online and shows a no-connectivity
 * dialog otherwise. trackView reports a page view named after ARTIFACT_NAME.
 */
package com.fenvetix.mybabytoday.app.tools.sleep.schedule;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.fenvetix.calendarapp.app.NetworkUtil;
import com.fenvetix.calendarapp.app.TrackingHelper;
import com.fenvetix.calendarapp.app.WebContentActivity;
import com.fenvetix.calendarapp.util.RichTextUtils;
import com.fenvetix.mybabytoday.R;
import com.fenvetix.mybabytoday.app.tools.sleep.BaseSleepingAdFragment;

import java.util.HashMap;

/**
 * Displays information about sleep schedules in the {@code ScrollView}.
 */
public class SleepScheduleFragment extends BaseSleepingAdFragment {
    /**
     * Argument key for the age in months read in onViewCreated. refreshForAgeGroup handles ages 0
     * to 11.
     */
    public static final String AGE_IN_MONTHS = "ageInMonths";

    /**
     * Argument key for the label that trackView sends with both page-view calls.
     */
    public static final String ARTIFACT_NAME = "ARTIFACT_NAME";

    /**
     * Asset path for the header typeface. The font is loaded each time the view is created.
     */
    private static final String HEADER_FONT = "fonts/Museo_Slab_500.otf";

    private SleepScheduleView sleepSchedule;

    private TextView header;

    private TextView summary;

    private TextView description;

    private ScrollView scroll;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.sleep_schedule_fragment, container, false);
    }

    /**
     * Assigned in onViewCreated before refreshForAgeGroup runs, because that method passes it to
     * RichTextUtils.replaceAll.
     */
    private LinkSpanConverter converter;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        converter = new LinkSpanConverter();
        header = (TextView) view.findViewById(R.id.header);
        summary = (TextView) view.findViewById(R.id.summary1);
        description = (TextView) view.findViewById(R.id.summary2);
        // Only the description shows links, so only it needs a LinkMovementMethod to pass taps to
        // LinkSpan.onClick.
        description.setMovementMethod(new LinkMovementMethod());
        sleepSchedule = (SleepScheduleView) view.findViewById(R.id.sleep_schedule);
        scroll = (ScrollView) view.findViewById(R.id.scroll);

        header.setTypeface(Typeface.createFromAsset(getResources().getAssets(), HEADER_FONT));

        // Display information for the given age group.
        refreshForAgeGroup(getArguments().getInt(AGE_IN_MONTHS));
    }

    @Override
    public void trackView() {
        // Example: artifact X gives the page name "Sleep Tool Sleep Schedules: X". The second call
        // uses a fixed name and a one-entry map holding the artifact.
        final String artifactName = getArguments().getString(ARTIFACT_NAME);

        TrackingHelper.getInstance().trackOmniturePageView(String.format("Sleep Tool Sleep Schedules: %s", artifactName));
        TrackingHelper.getInstance().trackFlurryPageView("Sleep Tool Schedules", new HashMap<String, String>(1) {{
            put("artifact", artifactName);
        }});
    }

    /**
     * Chooses the header text and the HTML description for the age, then updates every view. It
     * reads the view fields, so it must not run before onViewCreated. Ages 3 to 5, 6 to 8 and 9 to
     * 11 share one header format that takes the range bounds. Example: age 7 formats the header
     * with 6 and 8 and uses the 6-to-8 description. Any other value leaves the header and
     * description empty, but the schedule view is still refreshed.
     */
    public void refreshForAgeGroup(int ageInMonths) {
        String headerText = "";

        Spanned summaryHtml = new SpannableString("");

        switch (ageInMonths) {
            case 0:
                headerText += getString(R.string.sleep_schedule_newborn);
                // The find-out-more string is appended before HTML parsing, so its links also
                // become spans and go through the converter.
                summaryHtml = Html.fromHtml(getString(R.string.sleep_schedule_desc_newborn) + getString(R.string.sleep_schedule_find_out_more));
                break;
            case 1:
                headerText += String.format(getString(R.string.sleep_schedule_1_month_header), 1);
                summaryHtml = Html.fromHtml(getString(R.string.sleep_schedule_desc_1_month) + getString(R.string.sleep_schedule_find_out_more));
                break;
            case 2:
                headerText += String.format(getString(R.string.sleep_schedule_2_months_header), 2);
                summaryHtml = Html.fromHtml(getString(R.string.sleep_schedule_desc_2_month) + getString(R.string.sleep_schedule_find_out_more));
                break;
            case 3:
            case 4:
            case 5:
                headerText += String.format(getString(R.string.sleep_schedule_months_header), 3, 5);
                summaryHtml = Html.fromHtml(getString(R.string.sleep_schedule_desc_3_to_5_month) + getString(R.string.sleep_schedule_find_out_more));
                break;
            case 6:
            case 7:
            case 8:
                headerText += String.format(getString(R.string.sleep_schedule_months_header), 6, 8);
                summaryHtml = Html.fromHtml(getString(R.string.sleep_schedule_desc_6_to_8_month) + getString(R.string.sleep_schedule_find_out_more));
                break;
            case 9:
            case 10:
            case 11:
                headerText += String.format(getString(R.string.sleep_schedule_months_header), 9, 11);
                summaryHtml = Html.fromHtml(getString(R.string.sleep_schedule_desc_9_to_11_month) + getString(R.string.sleep_schedule_find_out_more));
                break;
        }

        // SleepScheduleView receives the raw age, not the group's first month.
        sleepSchedule.refreshForAgeGroup(ageInMonths);

        header.setText(headerText);
        summary.setText(getString(R.string.sleep_schedule_summary));

        // Each URLSpan from Html.fromHtml is converted into a LinkSpan, so a tapped link follows
        // this fragment's network check.
        description.setText(RichTextUtils.replaceAll(summaryHtml, URLSpan.class, converter));

        // Scrolls back to the top, so a switch to another group does not keep the old scroll
        // offset.
        scroll.scrollTo(0, 0);
    }

    /**
     * Passed to RichTextUtils.replaceAll. It builds a LinkSpan carrying the same URL as the
     * URLSpan it converts.
     */
    private class LinkSpanConverter implements RichTextUtils.SpanConverter<URLSpan, LinkSpan> {
		@Override
		public LinkSpan convert(URLSpan span) {
			return new LinkSpan(span.getURL());
		}
    }

	/**
	 * Overrides URLSpan.onClick, so the URLSpan default click handling is replaced by this
	 * fragment's own.
	 */
	private class LinkSpan extends URLSpan {
		private String url;

		public LinkSpan(String url) {
			super(url);
			this.url = url;
		}

		@Override
		public void onClick(View widget) {
			// Offline taps show the no-connectivity dialog. Online taps open the URL in
			// WebContentActivity with "Sleep Tool" as the tracking page name.
			if (NetworkUtil.isNetworkAvailable(getActivity())) {
                Intent intent = new Intent(getActivity(), WebContentActivity.class);
                intent.putExtra("url", url);
                intent.putExtra("extra_tracking_page_name", "Sleep Tool");
                startActivity(intent);
			} else {
				NetworkUtil.showNoConnectivityDialog(
						getString(R.string.no_network_connectivity_dialog_title),
						getString(R.string.no_network_connectivity_dialog_message),
						getString(R.string.no_network_connectivity_dialog_button_text),
						getActivity());
			}
		}
	}
}
