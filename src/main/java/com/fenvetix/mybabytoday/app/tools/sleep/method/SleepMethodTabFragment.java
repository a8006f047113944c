/*
 * Shows one sleep-method page, chosen by the PAGER_POSITION argument (0 to 4): an image and a
 * column of HTML-formatted text views, some with a bullet icon, all built in onViewCreated. The
 * same position also picks the share subject and a plain-text share body, which are assembled from
 * the same string resources and sent through a chooser from the options menu. Links in the text
 * have their URL spans replaced by LinkSpan. A LinkSpan opens the URL in WebContentActivity when
 * the network is available and shows a no-connectivity dialog otherwise. trackView reports a page
 * view named after the ARTIFACT_NAME argument.
 */
package com.fenvetix.mybabytoday.app.tools.sleep.method;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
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
import com.fenvetix.mybabytoday.app.tools.sleep.BaseSleepingAdFragment;

import java.util.HashMap;

public class SleepMethodTabFragment extends BaseSleepingAdFragment {
    /**
     * Argument key for the label that trackView sends with both page-view calls.
     */
    public static final String ARTIFACT_NAME = "ARTIFACT_NAME";

    /**
     * Argument key for the int that selects the image, content, share subject and share body.
     * Every reader calls getArguments() without a null check, so the arguments must be set before
     * the view is created.
     */
    public static final String PAGER_POSITION = "pagerPosition";

    /**
     * Filled in order by setContent. Views are only ever added here, never removed.
     */
    private LinearLayout contentContainer;

    /**
     * One drawable instance shared by every bulleted row. Its bounds are set once in
     * onViewCreated.
     */
    private Drawable bullet;

    private ImageView image;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.sleep_method_fragment, container, false);
    }

    /**
     * Assigned in onViewCreated before setContent runs, because every newTextView call passes it
     * to RichTextUtils.replaceAll.
     */
    private LinkSpanConverter converter;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // converter, image, contentContainer and bullet must all be assigned before setImage and
        // setContent, which read them.
        converter = new LinkSpanConverter();
        image = (ImageView) view.findViewById(R.id.image);
        contentContainer = (LinearLayout) view.findViewById(R.id.content_container);
        bullet = getResources().getDrawable(R.drawable.bullet);
        bullet.setBounds(0, 0, bullet.getIntrinsicWidth(), bullet.getIntrinsicHeight());

        setImage();
        setContent();
    }

    private void setImage() {
        int imageId = 0;
        // Positions 0 to 4 each map to one technique drawable, in the same order used by
        // setContent, getEmailSubject and getEmailBody.
        switch (getArguments().getInt(PAGER_POSITION)) {
            case 0:
                imageId = R.drawable.technique_happiestbaby;
                break;
            case 1:
                imageId = R.drawable.technique_notear;
                break;
            case 2:
                imageId = R.drawable.technique_cry_it_out;
                break;
            case 3:
                imageId = R.drawable.technique_weaning;
                break;
            case 4:
                imageId = R.drawable.technique_familybed;
                break;
        }
        image.setImageResource(imageId);
    }

    /**
     * Methods that have bullet lists add an intro text, then one bulleted row per array entry,
     * then a closing text. Position 4 has two such lists, each followed by its own text. Example:
     * at position 1, a bullets array of 3 entries adds 5 views: the intro, 3 bulleted rows and the
     * closing text.
     */
    private void setContent() {
        switch (getArguments().getInt(PAGER_POSITION)) {
            case 0:
                contentContainer.addView(newTextView(R.string.sleep_method_content_happiest_baby));
                break;
            case 1:
                contentContainer.addView(newTextView(R.string.sleep_method_content_no_tears_1));
                for (String bullet : getResources().getStringArray(R.array.no_tear_bullets)) {
                    contentContainer.addView(newTextView(bullet, true));
                }
                contentContainer.addView(newTextView(R.string.sleep_method_content_no_tears_2));
                break;
            case 2:
                contentContainer.addView(newTextView(R.string.sleep_method_content_cry_it_out));
                break;
            case 3:
                contentContainer.addView(newTextView(R.string.sleep_method_content_night_weaning_1));
                for (String bullet : getResources().getStringArray(R.array.night_weaning_bullets)) {
                    contentContainer.addView(newTextView(bullet, true));
                }
                contentContainer.addView(newTextView(R.string.sleep_method_content_night_weaning_2));
                break;
            case 4:
                contentContainer.addView(newTextView(R.string.sleep_method_content_co_sleeping_1));
                for (String bullet : getResources().getStringArray(R.array.co_sleeping_bullets_1)) {
                    contentContainer.addView(newTextView(bullet, true));
                }
                contentContainer.addView(newTextView(R.string.sleep_method_content_co_sleeping_2));

                for (String bullet : getResources().getStringArray(R.array.co_sleeping_bullets_2)) {
                    contentContainer.addView(newTextView(bullet, true));
                }
                contentContainer.addView(newTextView(R.string.sleep_method_content_co_sleeping_3));

        }
    }

    /**
     * Builds a full-width, 16dip, dark-text TextView from an HTML string, with its link spans
     * converted. When bulleted is true, the TextView is wrapped in a new LinearLayout behind the
     * shared bullet icon, and that wrapper is returned instead.
     */
    private View newTextView(String text, boolean bulleted) {
        TextView view = new TextView(getActivity());
        // Without a LinkMovementMethod, taps on link spans are not delivered to LinkSpan.onClick.
        view.setMovementMethod(new LinkMovementMethod());
        view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        view.setTextColor(getResources().getColor(R.color.dark_text));
        view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        // Html.fromHtml turns anchor tags into URLSpans. The converter then turns each one into a
        // LinkSpan, so a click follows this fragment's network check.
        view.setText(RichTextUtils.replaceAll(Html.fromHtml(text), URLSpan.class, converter));
        if (bulleted) {
            // A LinearLayout's default orientation is horizontal, so the icon sits to the left of
            // the text. The padding values passed to setPadding are in pixels.
            LinearLayout container = new LinearLayout(getActivity());
            container.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            container.setPadding(24, 0, 0, 0);
            ImageView bulletIcon = new ImageView(getActivity());
            bulletIcon.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            bulletIcon.setImageDrawable(this.bullet);
            // The 20 top padding lowers the icon, and the 24 right padding separates it from the
            // text.
            bulletIcon.setPadding(0, 20, 24, 0);
            container.addView(bulletIcon);
            container.addView(view);
            return container;
        }
        return view;
    }

    /**
     * Shorthand for an unbulleted view built from a string resource.
     */
    private View newTextView(int stringResId) {
        return newTextView(stringResId, false);
    }

    /**
     * Resolves the resource to a string, then delegates to the String overload.
     */
    private View newTextView(int stringResId, boolean bulleted) {
        return newTextView(getString(stringResId), bulleted);
    }

    /**
     * Sends two page views. The first uses a formatted name; for example, artifact X gives "Sleep
     * Tool Method Detail: X". The second uses a fixed name plus a one-entry map holding the
     * artifact.
     */
    @Override
    public void trackView() {
        final String artifactName = getArguments().getString(ARTIFACT_NAME);

        TrackingHelper.getInstance().trackOmniturePageView(String.format("Sleep Tool Method Detail: %s", artifactName));
        // Anonymous HashMap subclass whose initializer block adds the single entry. artifactName
        // is final so that this inner class can capture it.
        TrackingHelper.getInstance().trackFlurryPageView("Sleep Tool Method Detail", new HashMap<String, String>(1) {{
            put("artifact", artifactName);
        }});

    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Without this call, onCreateOptionsMenu and onOptionsItemSelected are not invoked for
        // this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.sleep_methods, menu);
    }

    /**
     * The share item is handled here and returns true. Every other item is passed to super, and
     * its result is returned.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case R.id.share:
                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, getEmailSubject());
                // The body is HTML. Html.fromHtml(...).toString() strips the markup and turns each
                // <br> into a line break, so the text/plain extra holds readable text.
                shareIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(getEmailBody()).toString());
                startActivity(Intent.createChooser(shareIntent, getString(R.string.sleep_methods_share)));
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    private String getEmailSubject() {
        // Starts at the happiest-baby title, so a position outside 0 to 4 still yields a title.
        int titleId = R.string.sleep_method_tab_title_happiest_baby;
        switch (getArguments().getInt(PAGER_POSITION)) {
            case 0:
                titleId = R.string.sleep_method_tab_title_happiest_baby;
                break;
            case 1:
                titleId = R.string.sleep_method_tab_title_no_tear;
                break;
            case 2:
                titleId = R.string.sleep_method_tab_title_cry_it_out;
                break;
            case 3:
                titleId = R.string.sleep_method_tab_title_night_weaning;
                break;
            case 4:
                titleId = R.string.sleep_method_tab_title_co_sleeping;
                break;
        }
        return getString(titleId);
    }

    /**
     * Builds the same content as setContent, joined into one HTML string. Each bullet gets a "* "
     * prefix and two <br> tags after it. Example: at position 3 with bullets A and B, the result
     * is intro + "* A<br><br>* B<br><br>" + closing. Any other position returns an empty string.
     */
    private String getEmailBody() {
        String body = "";
        switch (getArguments().getInt(PAGER_POSITION)) {
            case 0:
                body = getString(R.string.sleep_method_content_happiest_baby);
                break;
            case 1:
                StringBuilder notearBuilder = new StringBuilder(getString(R.string.sleep_method_content_no_tears_1));
                for (String bullet : getResources().getStringArray(R.array.no_tear_bullets)) {
                    notearBuilder.append("* ").append(bullet).append("<br><br>");
                }
                notearBuilder.append(getString(R.string.sleep_method_content_no_tears_2));
                body = notearBuilder.toString();
                break;
            case 2:
                body = getString(R.string.sleep_method_content_cry_it_out);
                break;
            case 3:
                StringBuilder nightWeaningBuilder = new StringBuilder(getString(R.string.sleep_method_content_night_weaning_1));
                for (String bullet : getResources().getStringArray(R.array.night_weaning_bullets)) {
                    nightWeaningBuilder.append("* ").append(bullet).append("<br><br>");
                }
                nightWeaningBuilder.append(getString(R.string.sleep_method_content_night_weaning_2));
                body = nightWeaningBuilder.toString();
                break;
            case 4:
                StringBuilder coSleepingBuilder = new StringBuilder(getString(R.string.sleep_method_content_co_sleeping_1));
                for (String bullet : getResources().getStringArray(R.array.co_sleeping_bullets_1)) {
                    coSleepingBuilder.append("* ").append(bullet).append("<br><br>");
                }
                coSleepingBuilder.append(getString(R.string.sleep_method_content_co_sleeping_2));

                for (String bullet : getResources().getStringArray(R.array.co_sleeping_bullets_2)) {
                    coSleepingBuilder.append("* ").append(bullet).append("<br><br>");
                }
                coSleepingBuilder.append(getString(R.string.sleep_method_content_co_sleeping_3));
                body = coSleepingBuilder.toString();
                break;
        }
        return body;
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
            // Checks connectivity first, so an offline tap shows a dialog instead of opening the
            // web activity.
            if (NetworkUtil.isNetworkAvailable(getActivity())) {
                Intent intent = new Intent(getActivity(), WebContentActivity.class);
                intent.putExtra("url", url);
                // The page name "Sleep Method" is passed along for tracking inside
                // WebContentActivity.
                intent.putExtra("extra_tracking_page_name", "Sleep Method");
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
