/*
 * Renders one tab of the "getting enough" guide: an image, a header in a custom font, and a
 * vertical list of HTML paragraphs and bulleted lines taken from string resources. The tab index
 * comes from the POSITION argument. Each piece of text is parsed as HTML, and its URLSpans are
 * swapped for LinkSpan so that tapped links open the in-app web view, or a no-connectivity dialog
 * when offline. trackView reports the page using the ARTIFACT_NAME argument.
 */
package com.fenvetix.mybabytoday.app.tools.feeding.gettingenough;

import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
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

public class GettingEnoughFragment extends BaseFeedingAdFragment {

  public static final String ARTIFACT_NAME = "ARTIFACT_NAME";

  public static final String POSITION = "tab_page_position";

  private static final String HEADER_FONT = "fonts/Museo_Slab_500.otf";

  /**
   * One Drawable instance, shared by the ImageView of every bullet row in this view.
   */
  private Drawable bullet;

  private LinkSpanConverter converter;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    return inflater.inflate(R.layout.getting_enough_fragment, container, false);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    // Both the converter and the bullet must exist before the switch below, because newTextView
    // uses them for every line it builds.
    converter = new LinkSpanConverter();
    bullet = getResources().getDrawable(R.drawable.bullet);
    // The bounds are set to the drawable's intrinsic size, so a 12x12 bullet gets bounds (0, 0,
    // 12, 12).
    bullet.setBounds(0, 0, bullet.getIntrinsicWidth(), bullet.getIntrinsicHeight());

    ImageView image = (ImageView) view.findViewById(R.id.image);
    TextView header = (TextView) view.findViewById(R.id.header);
    header.setTypeface(Typeface.createFromAsset(getResources().getAssets(), HEADER_FONT));
    LinearLayout contentContainer = (LinearLayout) view.findViewById(R.id.content_container);

    // If the arguments are missing or hold an index other than 0 or 1, nothing is filled in: the
    // image and header keep their layout defaults and the content container stays empty.
    if (getArguments() != null && getArguments().containsKey(POSITION)) {
      switch (getArguments().getInt(POSITION)) {
        case GettingEnoughActivity.POSITION_BREAST_FEEDING:
          image.setImageResource(R.drawable.android_babygettingenough_breastfeed);
          header.setText(getString(R.string.feeding_breast_header));
          // The breast-feeding tab adds three groups in order, each a plain paragraph followed by
          // that group's bullet array; the formula tab adds two such groups.
          contentContainer.addView(newTextView(R.string.feeding_content_breast_milk_1, false));
          for (String text : getResources().getStringArray(R.array.feeding_bullets_breast_milk_1)) {
            contentContainer.addView(newTextView(text, true));
          }
          contentContainer.addView(newTextView(R.string.feeding_content_breast_milk_2, false));
          for (String text : getResources().getStringArray(R.array.feeding_bullets_breast_milk_2)) {
            contentContainer.addView(newTextView(text, true));
          }
          contentContainer.addView(newTextView(R.string.feeding_content_breast_milk_3, false));
          for (String text : getResources().getStringArray(R.array.feeding_bullets_breast_milk_3)) {
            contentContainer.addView(newTextView(text, true));
          }
          break;
        case GettingEnoughActivity.POSITION_FORMULA_FEEDING:
          image.setImageResource(R.drawable.android_babygettingenough_formula);
          header.setText(getString(R.string.feeding_formula_header));
          contentContainer.addView(newTextView(R.string.feeding_content_formula_1, false));
          for (String text : getResources().getStringArray(R.array.feeding_bullets_formula_1)) {
            contentContainer.addView(newTextView(text, true));
          }
          contentContainer.addView(newTextView(R.string.feeding_content_formula_2, false));
          for (String text : getResources().getStringArray(R.array.feeding_bullets_formula_2)) {
            contentContainer.addView(newTextView(text, true));
          }
          break;
      }
    }
  }

  /**
   * Returns the TextView itself for a paragraph, or a horizontal row of bullet image and text for
   * a bullet line.
   */
  private View newTextView(String text, boolean addBullet) {
    TextView textView = new TextView(getActivity());
    // Without a LinkMovementMethod, the clickable spans in the text would not react to taps.
    textView.setMovementMethod(new LinkMovementMethod());
    textView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
    textView.setTextColor(getResources().getColor(R.color.dark_text));
    textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16F);
    // Html.fromHtml yields URLSpans, and replaceAll runs each one through the converter, so the
    // shown text carries LinkSpans.
    textView.setText(RichTextUtils.replaceAll(Html.fromHtml(text), URLSpan.class, converter));

    View view;
    if (addBullet) {
      // A new LinearLayout is horizontal by default, so the bullet sits left of the text; the left
      // padding of 24 indents the row, and the image's top padding of 20 lowers the bullet toward
      // the first text line.
      LinearLayout layout = new LinearLayout(getActivity());
      view = layout;
      layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
      layout.setPadding(24, 0, 0, 0);
      ImageView imageView = new ImageView(getActivity());
      imageView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
      imageView.setImageDrawable(bullet);
      imageView.setPadding(0, 20, 24, 0);
      layout.addView(imageView);
      layout.addView(textView);

    } else {
      view = textView;
    }
    return view;
  }

  /**
   * Resolves the string resource and delegates, so both overloads build their views the same way.
   */
  private View newTextView(int stringResId, boolean showBullet) {
    return newTextView(getString(stringResId), showBullet);
  }

  /**
   * Maps each plain URLSpan to a LinkSpan for the same URL.
   */
  private class LinkSpanConverter implements RichTextUtils.SpanConverter<URLSpan, LinkSpan> {

    @Override
    public LinkSpan convert(URLSpan span) {
      return new LinkSpan(span.getURL());
    }

  }

  // Opens links in the in-app web view, or shows a dialog when offline.
  private class LinkSpan extends URLSpan {

    private String url;

    public LinkSpan(String url) {
      super(url);
      this.url = url;
    }

    /**
     * The URL goes to WebContentActivity under the "url" extra, along with a fixed page name for
     * tracking.
     */
    @Override
    public void onClick(View widget) {
      if (NetworkUtil.isNetworkAvailable(getActivity())) {
        Intent i = new Intent(getActivity(), WebContentActivity.class);
        i.putExtra("url", url);
        i.putExtra("extra_tracking_page_name", "Is your baby getting enough?");
        startActivity(i);
      } else {
        NetworkUtil.showNoConnectivityDialog(getString(R.string.no_network_connectivity_dialog_title),
          getString(R.string.no_network_connectivity_dialog_message),
          getString(R.string.no_network_connectivity_dialog_button_text),
          getActivity());
      }
    }

  }

  @Override
  public void trackView() {
    // Depends on the arguments set by the pager adapter; ARTIFACT_NAME holds the tab title, such
    // as the formula-feeding title.
    final String artifactName = getArguments().getString(ARTIFACT_NAME);
    // The same view is reported twice: once with the artifact name joined to the page name, and
    // once as a page name plus a one-entry map under the "artifact" key.
    TrackingHelper.getInstance()
        .trackOmniturePageView("Feeding Tool Getting Enough: " + artifactName);
    TrackingHelper.getInstance().trackFlurryPageView("Feeding Tool Getting Enough",
      new HashMap<String, String>(1) {
        {
          put("artifact", artifactName);
        }
      });
  }
}
