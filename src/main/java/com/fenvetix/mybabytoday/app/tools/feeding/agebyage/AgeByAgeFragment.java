/*
 * Renders one page of the age-by-age feeding guide from string resources chosen by the pager
 * position in its arguments, and reports a page view named after the title argument. onViewCreated
 * sets the header font and text, then appends paragraphs and bulleted items built by newTextView
 * to a vertical container. Each text is parsed as HTML and its URL spans are swapped for LinkSpan
 * via LinkSpanConverter. Tapping a link then opens the in-app web activity when the network is
 * available, and a no-connectivity dialog otherwise.
 */
package com.fenvetix.mybabytoday.app.tools.feeding.agebyage;

import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvetix.calendarapp.app.NetworkUtil;
import com.fenvetix.calendarapp.app.TrackingHelper;
import com.fenvetix.calendarapp.app.WebContentActivity;
import com.fenvetix.calendarapp.util.RichTextUtils;
import com.fenvetix.mybabytoday.R;
import com.fenvetix.mybabytoday.app.tools.feeding.BaseFeedingAdFragment;

import java.util.HashMap;

public class AgeByAgeFragment extends BaseFeedingAdFragment {

	/**
	 * Asset path for the header typeface, which is loaded on each view creation.
	 */
	private static final String HEADER_FONT = "fonts/Museo_Slab_500.otf";
	/**
	 * Argument key for the page title, read back in trackView for the analytics name.
	 */
	public static final String ARTIFACT_NAME = "ARTIFACT_NAME";
	/**
	 * Argument key for the page index; onViewCreated reads the same literal value.
	 */
	public static final String PAGER_POSITION = "pagerPosition";
	/**
	 * Shared by every bullet row; its bounds are set once in onViewCreated before any row is
	 * built.
	 */
	private Drawable bullet;
    /**
     * Created in onViewCreated before the first newTextView call, which passes it to the span
     * replacement.
     */
    private LinkSpanConverter converter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		return inflater.inflate(R.layout.age_by_age_fragment, container, false);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

        converter = new LinkSpanConverter();

		TextView tvHeader = (TextView) view.findViewById(R.id.header);
		LinearLayout container = (LinearLayout) view
				.findViewById(R.id.content_container);

		Typeface font = Typeface.createFromAsset(getResources().getAssets(),
				HEADER_FONT);
		tvHeader.setTypeface(font);

		// Bounds are set to the intrinsic size so the drawable renders at its natural dimensions
		// wherever it is shown.
		bullet = getResources().getDrawable(R.drawable.bullet);
		bullet.setBounds(0, 0, bullet.getIntrinsicWidth(), bullet.getIntrinsicHeight());

		// Positions 0 to 4 match the pager's tabs; any other value adds no content and leaves the
		// header text unset and the container empty.
		switch(getArguments().getInt("pagerPosition")) {
		
		case 0 :
			
			tvHeader.setText(getString(R.string.age_by_age_header_birth_3_months));
			
			// Each section is a plain paragraph followed by its bullets, either one bulleted
			// string or one row per entry of a string array. The order of the addView calls is the
			// display order.
			container.addView(newTextView(R.string.age_by_age_content_birth_3_months_1, false));
			container.addView(newTextView(R.string.age_by_age_bullets_birth_3_months_1, true));
			
			container.addView(newTextView(R.string.age_by_age_content_birth_3_months_2, false));
			for(String s : this.getResources().getStringArray(R.array.age_by_age_bullets_birth_3_months_2)) {
				container.addView(newTextView(s, true));
			}
			
			container.addView(newTextView(R.string.age_by_age_content_birth_3_months_3, false));
			container.addView(newTextView(R.string.age_by_age_bullets_birth_3_months_3, true));

			break;
			
		case 1 :
			
			tvHeader.setText(getString(R.string.age_by_age_header_4_6_months));

			container.addView(newTextView(R.string.age_by_age_content_4_6_months_1, false));
			for(String s : this.getResources().getStringArray(R.array.age_by_age_bullets_4_6_months_1)) {
				container.addView(newTextView(s, true));
			}
			
			container.addView(newTextView(R.string.age_by_age_content_4_6_months_2, false));
			for(String s : this.getResources().getStringArray(R.array.age_by_age_bullets_4_6_months_2)) {
				container.addView(newTextView(s, true));
			}

			container.addView(newTextView(R.string.age_by_age_content_4_6_months_3, false));
			for(String s : this.getResources().getStringArray(R.array.age_by_age_bullets_4_6_months_3)) {
				container.addView(newTextView(s, true));
			}
			
			container.addView(newTextView(R.string.age_by_age_content_4_6_months_4, false));
			for(String s : this.getResources().getStringArray(R.array.age_by_age_bullets_4_6_months_4)) {
				container.addView(newTextView(s, true));
			}

			container.addView(newTextView(R.string.age_by_age_content_4_6_months_5, false));
			for(String s : this.getResources().getStringArray(R.array.age_by_age_bullets_4_6_months_5)) {
				container.addView(newTextView(s, true));
			}
			
			break;
			
		case 2 :
			
			tvHeader.setText(getString(R.string.age_by_age_header_6_8_months));

			container.addView(newTextView(R.string.age_by_age_content_6_8_months_1, false));
			for(String s : this.getResources().getStringArray(R.array.age_by_age_bullets_6_8_months_1)) {
				container.addView(newTextView(s, true));
			}
			
			container.addView(newTextView(R.string.age_by_age_content_6_8_months_2, false));
			for(String s : this.getResources().getStringArray(R.array.age_by_age_bullets_6_8_months_2)) {
				container.addView(newTextView(s, true));
			}

			container.addView(newTextView(R.string.age_by_age_content_6_8_months_3, false));
			for(String s : this.getResources().getStringArray(R.array.age_by_age_bullets_6_8_months_3)) {
				container.addView(newTextView(s, true));
			}
			
			container.addView(newTextView(R.string.age_by_age_content_6_8_months_4, false));
			for(String s : this.getResources().getStringArray(R.array.age_by_age_bullets_6_8_months_4)) {
				container.addView(newTextView(s, true));
			}
			
			break;
			
		case 3 :

			tvHeader.setText(getString(R.string.age_by_age_header_8_10_months));

			container.addView(newTextView(R.string.age_by_age_content_8_10_months_1, false));
			for(String s : this.getResources().getStringArray(R.array.age_by_age_bullets_8_10_months_1)) {
				container.addView(newTextView(s, true));
			}
			
			container.addView(newTextView(R.string.age_by_age_content_8_10_months_2, false));
			for(String s : this.getResources().getStringArray(R.array.age_by_age_bullets_8_10_months_2)) {
				container.addView(newTextView(s, true));
			}

			container.addView(newTextView(R.string.age_by_age_content_8_10_months_3, false));
			for(String s : this.getResources().getStringArray(R.array.age_by_age_bullets_8_10_months_3)) {
				container.addView(newTextView(s, true));
			}
			
			container.addView(newTextView(R.string.age_by_age_content_8_10_months_4, false));
			container.addView(newTextView(R.string.age_by_age_bullets_8_10_months_4, true));
			
			break;
			
		case 4 :
			
			tvHeader.setText(getString(R.string.age_by_age_header_10_12_months));

			container.addView(newTextView(R.string.age_by_age_content_10_12_months_1, false));
			for(String s : this.getResources().getStringArray(R.array.age_by_age_bullets_10_12_months_1)) {
				container.addView(newTextView(s, true));
			}
			
			container.addView(newTextView(R.string.age_by_age_content_10_12_months_2, false));
			for(String s : this.getResources().getStringArray(R.array.age_by_age_bullets_10_12_months_2)) {
				container.addView(newTextView(s, true));
			}

			container.addView(newTextView(R.string.age_by_age_content_10_12_months_3, false));
			for(String s : this.getResources().getStringArray(R.array.age_by_age_bullets_10_12_months_3)) {
				container.addView(newTextView(s, true));
			}
			
			container.addView(newTextView(R.string.age_by_age_content_10_12_months_4, false));
			for(String s : this.getResources().getStringArray(R.array.age_by_age_bullets_10_12_months_4)) {
				container.addView(newTextView(s, true));
			}
			
			break;
			
		}
	}
	
	/**
	 * Returns the styled TextView itself for a paragraph, or a horizontal row holding the bullet
	 * image and the text when bulleted.
	 */
	private View newTextView(String text, boolean bulleted) {
		View v;
		LinearLayout linLayout;
		
		TextView tv = new TextView(getActivity());
        // Needed for taps on the link spans to reach their onClick handlers.
        tv.setMovementMethod(new LinkMovementMethod());
		tv.setLayoutParams(new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		tv.setTextColor(getResources().getColor(R.color.dark_text));
		tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		// Parses the text as HTML, then replaces each URLSpan with a LinkSpan via the converter,
		// so link taps go through LinkSpan.onClick rather than the default URLSpan handling.
		Spanned html = Html.fromHtml(text);
        CharSequence s = RichTextUtils.replaceAll(html, URLSpan.class, converter);
		tv.setText(s);
		
		if(bulleted) {
			
			linLayout = new LinearLayout(getActivity());
			linLayout.setLayoutParams(new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			// Padding values are raw pixels, so the indent and the bullet offset do not scale with
			// screen density.
			linLayout.setPadding(24, 0, 0, 0);
			
			ImageView iv = new ImageView(getActivity());
			iv.setLayoutParams(new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			
			iv.setImageDrawable(bullet);
			// Offsets the bullet 20 pixels down from the row's top and 24 pixels away from the
			// text on its right.
			iv.setPadding(0, 20, 24, 0);
			
			linLayout.addView(iv);
			linLayout.addView(tv);
			
			v = linLayout;
		}
		else {
			v = tv;
		}

		return v;
	}
	
	/**
	 * Resolves the resource to a string and delegates, so resource ids and array entries get
	 * identical styling.
	 */
	private View newTextView(int stringResourceId, boolean bulleted) {
		return newTextView(getString(stringResourceId), bulleted);
	}

    /**
     * Maps each URLSpan found in the parsed HTML to a LinkSpan with the same URL.
     */
    private class LinkSpanConverter implements RichTextUtils.SpanConverter<URLSpan, LinkSpan> {

        @Override
        public LinkSpan convert(URLSpan span) {
            return new LinkSpan(span.getURL());
        }
    }

    /**
     * Overrides click handling so that links open in WebContentActivity with a tracking page name,
     * gated on network availability.
     */
    private class LinkSpan extends URLSpan {

        /**
         * Copy of the URL handed to the superclass; it is passed as the url extra on click.
         */
        private String url;

        public LinkSpan(String url) {
            super(url);
            this.url = url;
        }

        @Override
        public void onClick(View widget) {
            // Without a connection no activity starts; a dialog built from the no-connectivity
            // strings is shown instead.
            if (NetworkUtil.isNetworkAvailable(getActivity())) {
                Intent intent = new Intent(getActivity(), WebContentActivity.class);
                intent.putExtra("url", url);
                intent.putExtra("extra_tracking_page_name", "Age by age feeding guide");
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

	@Override
	public void trackView() {
		// The title string is stored by the pager adapter under ARTIFACT_NAME. For example, the
		// first tab's title gives the Omniture page name "Feeding Tool Age By Age: " followed by
		// that title.
		String articleName = getArguments().getString(ARTIFACT_NAME);
		TrackingHelper.getInstance().trackOmniturePageView(String.format("Feeding Tool Age By Age: %s", articleName));

        // The anonymous HashMap subclass fills itself in an instance initializer and reads the
        // title through this final local; the Flurry event carries it under the artifact key.
        final String artifactName = articleName;
        TrackingHelper.getInstance().trackFlurryPageView("Feeding Tool Age By Age", new HashMap<String, String>(1) {{
            put("artifact", artifactName);
        }});
	}
}
