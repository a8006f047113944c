/*
 * Builds the list row for one calendar day: a container inflated from the theme layout whose
 * children from index 2 onward are a fixed number of artifact rows, set by the subclass through
 * getMaxArtifacts, followed by one ad slot. getView either inflates fresh rows and caches their
 * view holders in view tags, or, for a recycled view, resets each row before filling it from the
 * Day's artifact list. Clicking a row routes by artifact type to playVideoId, showFetalDevForWeek
 * or showArtifactId, which start activities taken from ClassConfig or named directly. The ad slot
 * is filled by an asynchronous NativeAdFactory callback only for the current day and hidden
 * otherwise, and checkbox state is read from and written back to CalendarApp.
 */
package com.fenvetix.calendarapp.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvetix.app.ads.NativeAd;
import com.fenvetix.app.ads.NativeAdBroker;
import com.fenvetix.app.ads.NativeAdBrokerListener;
import com.fenvetix.app.ads.NativeAdFactory;
import com.fenvetix.calendarapp.R;
import com.fenvetix.calendarapp.app.activity.NativeAdActivity;
import com.fenvetix.calendarapp.app.widget.CenteredCheckBox;
import com.fenvetix.calendarapp.common.Artifact;
import com.fenvetix.calendarapp.common.Day;
import com.newrelic.agent.android.instrumentation.BitmapFactoryInstrumentation;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Locale;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/**
 * A list item for a day of largely text based artifacts.
 */
public abstract class DayListItem extends BaseListItem {

    public static final String LOGTAG = DayListItem.class.getName();

    /**
     * Shared static formatters: "MMM" prints short month text and "EE" short weekday text. They
     * are not given mLocale, so mLocale only chooses how formatDateTime arranges their output.
     */
    private final static DateTimeFormatter defaultMonthFormatter = DateTimeFormat.forPattern("MMM");
    private final static DateTimeFormatter defaultDayFormatter = DateTimeFormat.forPattern("EE");
    /**
     * Placeholder until the constructor stores the caller's view type, which getViewType returns.
     */
    private int mViewType = -1;

    protected Day day;

    /**
     * Both shadow flags are only exposed through showUpperShadow/showLowerShadow; getView does not
     * read them.
     */
    private boolean mShowLowerShadow = true;
    private boolean mShowUpperShadow = true;
    /**
     * Drives the days-to-go label, the current-day category text and colour, and whether the ad
     * slot is requested.
     */
    protected boolean isCurrentDay = false;
    protected boolean isInCurrentContainer = false;

    private Locale mLocale;

    /**
     * Cached in the day container's tag when the container is first inflated, so a recycled
     * container already carries it.
     */
    public static class DayViewHolder {
        public View upperShadow;
        public View lowerShadow;
        public View lowerDivider;
    }

    /**
     * One holder per artifact row, kept in that row's tag. artifactType and artifactId are
     * rewritten on every bind because the shared click listener reads them to decide what to open.
     */
    public static class ArtifactViewHolder {
        public LinearLayout dayContainer;
        public LinearLayout dayItemRightColumn;
        public LinearLayout dayRightInnerContainer;
        public LinearLayout rightOuterContainer;
        public CenteredCheckBox activityCheckbox;
        public TextView artifactCategoryLabel;
        public ImageView artifactThumbnail;
        public TextView daysTogoLabel;
        public TextView artifactTitleLabel;
        public TextView artifactTeaser;
        public TextView dayLabel;
        public View artifactDivider;
        public boolean isFirst;
        public int artifactType;
        public long artifactId;
    }

    /**
     * The locale is used to upper-case category text and to choose the date arrangement in
     * formatDateTime.
     */
    public DayListItem(Day day, Locale locale, int viewType) {
        this.day = day;
        mLocale = locale;
        mViewType = viewType;
    }

    public boolean isCurrentDay() {
        return isCurrentDay;
    }

    /**
     * Passing false still sets isInCurrentContainer to true; clearing that flag takes a separate
     * setInCurrentContainer(false) call.
     */
    public void setCurrentDay(boolean currentDay) {
        this.isCurrentDay = currentDay;
        setInCurrentContainer(true);
    }

    public boolean isInCurrentContainer() {
        return isInCurrentContainer;
    }

    public void setInCurrentContainer(boolean inCurrentContainer) {
        this.isInCurrentContainer = inCurrentContainer;
    }

    @Override
    public int getLayoutId() {
        return themeConfig.layout.calendarlist_day;
    }

    @Override
    public int getViewType() {
        return mViewType;
    }

    @Override
    public View getView(final Activity activity, View convertView, ViewGroup parent, final Object page) {
        LinearLayout dayContainer; // Container for the whole day item (header +
        // artifacts)
        boolean converted = false;
        // attachToRoot is false, so the parent only supplies layout parameters and the list adds
        // the view itself.
        if (convertView == null) {
            LayoutInflater inflater = activity.getLayoutInflater();
            dayContainer = (LinearLayout) inflater.inflate(themeConfig.layout.calendarlist_day, parent, false);

            DayViewHolder dayViewHolder = new DayViewHolder();
            dayViewHolder.upperShadow = dayContainer.findViewById(themeConfig.id.calendarlist_day_shadow_upper);
            dayViewHolder.lowerShadow = dayContainer.findViewById(themeConfig.id.calendarlist_day_shadow_lower);
            dayViewHolder.lowerDivider = dayContainer.findViewById(themeConfig.id.calendarlist_day_divider);

            dayContainer.setTag(dayViewHolder);
        } else {
            // Assumes convertView is a LinearLayout this method built earlier; the converted flag
            // makes the loop read holders from tags and reset each row instead of looking views up
            // again.
            dayContainer = (LinearLayout) convertView;
            DayViewHolder tag = (DayViewHolder) dayContainer.getTag();
            converted = true;
        }

        // A single listener serves every row of this day; it has no state of its own and acts on
        // whatever type and id the clicked row's holder holds at click time.
        final View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArtifactViewHolder holder = (ArtifactViewHolder) v.getTag();
                if (5 == holder.artifactType) {
                    playVideoId(activity, holder.artifactId);
                } else if (4 == holder.artifactType) {
                    showFetalDevForWeek(activity, holder.artifactId);
                } else {
                    showArtifactId(activity, holder.artifactId);
                }
            }
        };

        // The loop covers every row slot, not just the day's artifacts, so slots left over from a
        // recycled day with more artifacts get hidden.
        final int MAX_ARTIFACTS_PER_DAY = getMaxArtifacts();
        for (int artifactNum = 0; artifactNum < MAX_ARTIFACTS_PER_DAY; ++artifactNum) {
            // Children 0 and 1 are not artifact rows, so row k sits at child k + 2. With
            // getMaxArtifacts() = 3, rows are children 2, 3 and 4 and the ad slot is child 5.
            View artifactContainer = dayContainer.getChildAt(artifactNum + 2);
            ArtifactViewHolder viewHolder;

            if (converted) {
                // Clears text, visibility, padding and the click listener left by the previous day
                // before anything is set again.
                resetArtifactContainer(artifactContainer);
                viewHolder = (ArtifactViewHolder) artifactContainer.getTag();
            } else {
                viewHolder = new ArtifactViewHolder();

                viewHolder.activityCheckbox = (CenteredCheckBox) artifactContainer
                        .findViewById(themeConfig.id.activity_checkbox);
                viewHolder.dayLabel = (TextView) artifactContainer.findViewById(themeConfig.id.day_label);
                viewHolder.artifactCategoryLabel = (TextView) artifactContainer
                        .findViewById(themeConfig.id.artifact_category_label);
                viewHolder.artifactTitleLabel = (TextView) artifactContainer
                        .findViewById(themeConfig.id.artifact_title_label);
                viewHolder.artifactTeaser = (TextView) artifactContainer.findViewById(themeConfig.id.artifact_teaser);
                viewHolder.artifactThumbnail = (ImageView) artifactContainer.findViewById(themeConfig.id.artifact_thumbnail);
                viewHolder.artifactDivider = artifactContainer.findViewById(themeConfig.id.artifact_divider);
                viewHolder.rightOuterContainer = (LinearLayout) artifactContainer
                        .findViewById(themeConfig.id.day_right_outer_container);
                viewHolder.daysTogoLabel = (TextView) artifactContainer.findViewById(themeConfig.id.days_togo_label);
                artifactContainer.setTag(viewHolder);
                // Registers this item as the focus listener, so BaseListItem must implement
                // View.OnFocusChangeListener.
                artifactContainer.setOnFocusChangeListener(this);
            }

            // Rows past the day's artifact count are hidden; a day with no artifacts shows none.
            if (artifactNum >= day.getArtifacts().size()) {
                artifactContainer.setVisibility(View.GONE);
                continue;
            }

            // Rows after the first get bottom-only padding and a visible divider above their
            // content; the first row keeps the padding set by the layout or by the reset.
            if (artifactNum > 0) {
                viewHolder.rightOuterContainer.setPadding(0, 0, 0, 8);
                viewHolder.artifactDivider.setVisibility(View.VISIBLE);

            } else {
                viewHolder.isFirst = true;
                // Configure the days to go label for current day.
                if (isCurrentDay()) {
                    viewHolder.daysTogoLabel.setVisibility(View.VISIBLE);
                    if (day.getDaysToGo() > 0) {
                        viewHolder.daysTogoLabel.setText(String.format(activity.getString(themeConfig.string.calendarview_daystogo_n), day.getDaysToGo()));
                    }else{
                        viewHolder.daysTogoLabel.setText("");
                    }
                }
            }

            Artifact a = day.getArtifacts().get(artifactNum);
            artifactContainer.setVisibility(View.VISIBLE);
            artifactContainer.setClickable(true);
            // Type and id are stored before the listener is attached so a click always sees this
            // artifact's values.
            viewHolder.artifactType = a.artifactType;
            viewHolder.artifactId = a.getId();
            artifactContainer.setOnClickListener(onClickListener);

            // Configure day label for first artifact for that day.
            if (artifactNum == 0) {
                viewHolder.dayLabel.setVisibility(View.VISIBLE);
                viewHolder.dayLabel.setText(formatDateTime(day));
            }

            // Configure checkbox.
            if (2 == a.artifactType || 3 == a.artifactType) {
                viewHolder.activityCheckbox.setVisibility(View.VISIBLE);
            }
            configureCheckBox(viewHolder.activityCheckbox, activity, a, page);

            // Configure category label.
            if (a.getCategory() != null && a.getCategory().length() > 0
                    && 3 != a.artifactType && 5 != a.artifactType
                    && 4 != a.artifactType) {
                TextView tv = viewHolder.artifactCategoryLabel;
                if (isCurrentDay()) {
                    // Text goes through the overridable configureCurrentDayCategory hook; the
                    // colour differs from other days.
                    configureCurrentDayCategory(activity, tv, a);
                    // current artifacts category text color.
                    tv.setTextColor(activity.getResources().getColor(themeConfig.color.current_category_text_color));
                } else {
                    tv.setText(a.getCategory().toUpperCase(mLocale));
                    // default list item category text color.
                    tv.setTextColor(activity.getResources().getColor(themeConfig.color.header_text));
                }
                tv.setVisibility(View.VISIBLE);
            }
            // Configure thumbnail.
            if (5 == a.artifactType || 4 == a.artifactType) {
                ImageView thumbnailView = viewHolder.artifactThumbnail;
                try {
                    Bitmap thumbnailImage = getThumbnailFromUrl(a.getThumbnail(), activity.getAssets());
                    thumbnailView.setImageBitmap(thumbnailImage);
                    thumbnailView.setVisibility(View.VISIBLE);
                } catch (Exception e) {
                    // No thumbnail given. If we cannot find thumbnail, fail
                    // silently and don't display.
                }
            }
            // Configure title label.
            if (a.getTitle() != null && a.getTitle().length() > 0) {
                TextView tv = viewHolder.artifactTitleLabel;
                // Title and teaser are parsed as HTML, so markup in artifact text is rendered
                // rather than shown literally.
                tv.setText(Html.fromHtml(a.getTitle()));
                tv.setVisibility(View.VISIBLE);
            }

            // Configure teaser label
            if (a.getTeaser() != null && a.getTeaser().length() > 0 && 3 != a.artifactType) {
                TextView tv = viewHolder.artifactTeaser;
                tv.setText(Html.fromHtml(a.getTeaser()));
                tv.setVisibility(View.VISIBLE);
            }
        }


        // The ad slot is the child right after the last artifact row and may be null if the layout
        // has no such child; the callbacks check for null before touching it.
        View adContainer = dayContainer.getChildAt(getMaxArtifacts() + 2);
        if(isCurrentDay()){
            displayNativeAdInCalendar(activity, adContainer);
        }else {
            if (adContainer != null) {
                adContainer.setVisibility(View.GONE);
                (adContainer.findViewById(themeConfig.id.artifact_divider)).setVisibility(View.GONE);
            }
        }


        return dayContainer;
    }

    /**
     * Requests an ad for this day with the application context and reports through the listener.
     * On failure the slot is hidden. On success each field is filled only when its value is
     * non-empty, the sponsor image loads through Picasso, and the slot becomes visible and
     * clickable.
     */
    private void displayNativeAdInCalendar(Activity activity, View adContainer) {

        final View finalAdContainer = adContainer;
        Context appCtxt = activity.getApplication().getApplicationContext();
        NativeAdFactory.newCalendarAd(appCtxt, day, new NativeAdBrokerListener() {
            @Override
            public void adFailed(NativeAd ad, NativeAdBroker.Error error) {
                if (finalAdContainer != null){
                    finalAdContainer.setVisibility(View.GONE);
                    finalAdContainer.findViewById(themeConfig.id.artifact_divider).setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void adSucceededWithData(NativeAd ad, final NativeAdBroker.NativeAdData adData) {

                if (finalAdContainer != null) {

                    View.OnClickListener nativeAdClickListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showNativeAdDetail(activity, adData);
                        }
                    };
                    finalAdContainer.setOnClickListener(nativeAdClickListener);

                    if(adData.get("ad_category").length() > 0) {
                        TextView category = (TextView) finalAdContainer.findViewById(themeConfig.id.artifact_category_label);
                        category.setText(adData.get("ad_category").toUpperCase());
                        category.setVisibility(View.VISIBLE);
                    }

                    if(adData.get("ad_title").length() > 0) {
                        TextView title = (TextView) finalAdContainer.findViewById(themeConfig.id.artifact_title_label);
                        title.setText(adData.get("ad_title"));
                        title.setVisibility(View.VISIBLE);
                    }

                    if(adData.get("ad_teaser").length() > 0) {
                        TextView teaser = (TextView) finalAdContainer.findViewById(themeConfig.id.artifact_teaser);
                        teaser.setText(adData.get("ad_teaser"));
                        teaser.setVisibility(View.VISIBLE);
                    }

                    if(adData.get("ad_sponsor_image_url").length() > 0){
                        // The sponsor views are looked up through R.id rather than themeConfig
                        // ids.
                        finalAdContainer.findViewById(R.id.sponsored_by_container).setVisibility(View.VISIBLE);
                        ImageView sponsorImg = (ImageView) finalAdContainer.findViewById(R.id.native_ad_sponsor_image);
                        Picasso.with(appCtxt).load(adData.get("ad_sponsor_image_url")).into(sponsorImg);
                    }

                    finalAdContainer.setVisibility(View.VISIBLE);
                    finalAdContainer.findViewById(themeConfig.id.artifact_divider).setVisibility(View.VISIBLE);
                }
            }
        }).call(false);

    }

    /**
     * Builds two lines: the upper-cased short weekday, a newline, then day and month arranged by
     * language. Language is checked before the AU case, so only English with country AU reaches
     * it; Locale("en","AU") for Thursday the 4th of April gives "THU\n4 " plus the month text,
     * while plain English gives the month text, ". " and 4. The upper-casing uses the default
     * locale, not mLocale.
     */
    protected String formatDateTime(Day day) {
        DateTime dt = day.getDate();
        String s = "";
        if (mLocale.getLanguage().equals(Locale.GERMAN.getLanguage())) {
            // Format should be THU\n 4. Apr
            s = s + defaultDayFormatter.print(dt).toUpperCase() + "\n";
            s = s + dt.getDayOfMonth() + ". ";
            s = s + defaultMonthFormatter.print(dt);
        } else if (mLocale.getLanguage().equals(new Locale("es").getLanguage())) {
            // Format should be THU\n 4 Apr
            s = s + defaultDayFormatter.print(dt).toUpperCase() + "\n";
            s = s + day.getDayOfMonth() + " ";
            s = s + defaultMonthFormatter.print(dt);
        } else if (mLocale.getLanguage().equals(new Locale("zh").getLanguage())) {
            // Format should be THU\n Apr/4
            s = s + defaultDayFormatter.print(dt).toUpperCase() + "\n";
            s = s + defaultMonthFormatter.print(dt) + "/";
            s = s + day.getDayOfMonth();
        } else if (mLocale.getCountry().equals("AU") && mLocale.getLanguage().equals("en")) {
            s = s + defaultDayFormatter.print(dt).toUpperCase() + "\n";
            s = s + day.getDayOfMonth() + " ";
            s = s + defaultMonthFormatter.print(dt);
        } else {
            // Format should be THU\n Apr. 4
            s = s + defaultDayFormatter.print(dt).toUpperCase() + "\n";
            s = s + defaultMonthFormatter.print(dt) + ". ";
            s = s + day.getDayOfMonth();
        }
        return s;
    }

    /**
     * Hook for subclasses to change the current-day category text; the caller has already checked
     * that the category is non-empty.
     */
    protected void configureCurrentDayCategory(Activity activity, TextView artifactCategoryLabel, Artifact a) {
        artifactCategoryLabel.setText(a.getCategory().toUpperCase(mLocale));
    }

    /**
     * The listener is removed before setChecked so restoring a recycled checkbox's state cannot
     * fire the previous artifact's listener and store that value under the wrong id. The new
     * listener then writes changes through setChecklistItemState together with the page object
     * passed to getView.
     */
    protected void configureCheckBox(final CenteredCheckBox activityCheckbox, final Activity activity, final Artifact a,
                                     final Object page) {
        final CalendarApp application = (CalendarApp) activity.getApplication();
        boolean checked = application.getChecklistItemState(a.getId());
        activityCheckbox.setOnCheckedChangeListener(null);
        activityCheckbox.setChecked(checked);
        activityCheckbox.setOnCheckedChangeListener(new CenteredCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CenteredCheckBox b, boolean isChecked) {
                application.setChecklistItemState(a, isChecked, page);
            }
        });
    }

    /**
     * Returns a recycled row to its baseline: padding 8 top and bottom, divider, labels, thumbnail
     * and checkbox hidden, texts cleared. The row itself is left visible or not; getView decides
     * that afterwards.
     */
    private void resetArtifactContainer(View artifactContainer) {
        artifactContainer.setOnClickListener(null);
        ArtifactViewHolder viewHolder = (ArtifactViewHolder) artifactContainer.getTag();

        viewHolder.rightOuterContainer.setPadding(0, 8, 0, 8);
        viewHolder.isFirst = false;
        viewHolder.artifactDivider.setVisibility(View.GONE);
        viewHolder.artifactTitleLabel.setMinimumHeight(0);
        viewHolder.daysTogoLabel.setVisibility(View.GONE);

        viewHolder.artifactCategoryLabel.setText("");
        viewHolder.artifactCategoryLabel.setVisibility(View.GONE);
        viewHolder.artifactTeaser.setText("");
        viewHolder.artifactTeaser.setVisibility(View.GONE);
        viewHolder.artifactTitleLabel.setText("");
        viewHolder.artifactTitleLabel.setVisibility(View.GONE);
        viewHolder.artifactThumbnail.setVisibility(View.GONE);
        viewHolder.dayLabel.setText("");
        viewHolder.dayLabel.setVisibility(View.GONE);
        viewHolder.activityCheckbox.setVisibility(View.GONE);
    }

    /**
     * Decodes from the app's assets via the New Relic wrapper around BitmapFactory; a missing
     * asset throws IOException, which getView catches.
     */
    private Bitmap getThumbnailFromUrl(String url, AssetManager am) throws IOException {
        String path = getImageAssetPathFromUrl(url);
        return BitmapFactoryInstrumentation.decodeStream(am.open(path));
    }

    /**
     * Keeps only the last path segment and maps it into images/thumbnails/, turning a ".jpg" or
     * ".jpeg" ending into ".png". A URL whose path is /a/b/photo.jpeg yields
     * images/thumbnails/photo.png; a malformed URL throws MalformedURLException.
     */
    private String getImageAssetPathFromUrl(String url) throws MalformedURLException {
        URL bmUrl = new URL(url);
        String[] path = bmUrl.getPath().split("/");
        return "images/thumbnails/" + path[path.length - 1].replaceAll(".je*pg", ".png");
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    /**
     * Starts the player activity configured in ClassConfig only when the network is available;
     * otherwise it logs a "videoPlayFailed" event with isNetworkAvail=false under "Calendar" and
     * shows the no-connectivity dialog. ClassConfig must be set before any row is clicked.
     */
    void playVideoId(Context context, long artifactId) {
        if (NetworkUtil.isNetworkAvailable(context.getApplicationContext())) {
            Intent i = new Intent(context, ClassConfig.getInstance().bc_player_activity_class);
            i.putExtra("artifactId", artifactId);
            context.startActivity(i);

        } else {
            HashMap<String, String> m = new HashMap<>();
            m.put("isNetworkAvail", "false");
            TrackingHelper.getInstance().trackEvent("videoPlayFailed", m, "Calendar");
            NetworkUtil.showNoConnectivityDialog(
                    context.getResources().getString(R.string.no_network_connectivity_dialog_title),
                    context.getResources().getString(R.string.no_network_connectivity_dialog_message),
                    context.getResources().getString(R.string.no_network_connectivity_dialog_button_text),
                    context);
        }
    }

    /**
     * Starts the image detail activity from ClassConfig with only the artifact id;
     * showImageArtifact below also adds artifactType "calendar".
     */
    protected void showFetalDevForWeek(Context context, long artifactId) {
        Intent i = new Intent(context, ClassConfig.getInstance().image_artifact_detail_activity_class);
        i.putExtra("artifactId", artifactId);
        context.startActivity(i);
    }

    void showImageArtifact(Context context, long artifactId) {
        Intent i = new Intent(context, ClassConfig.getInstance().image_artifact_detail_activity_class);
        i.putExtra("artifactId", artifactId);
        i.putExtra("artifactType", "calendar");
        context.startActivity(i);
    }

    /**
     * Opens ArtifactDetailActivity for the id; an IllegalStateException while starting it is
     * logged at debug level and the click does nothing.
     */
    protected void showArtifactId(Activity activity, long artifactId) {
        ArtifactDetailFragment.newInstance(artifactId);

        try {
            Intent intent = new Intent(activity, ArtifactDetailActivity.class);
            intent.putExtra("artifactId", artifactId);
            activity.startActivity(intent);
        } catch (IllegalStateException e) {
            Log.d(LOGTAG, "Failed to show artifact: " + e.getMessage());
        }
    }

    /**
     * The launch intent is built from the ad's ad_detail_dfp_url and ad_title values; failures are
     * logged the same way as in showArtifactId.
     */
    protected void showNativeAdDetail(Activity activity, final NativeAdBroker.NativeAdData adData) {

        try {
            Intent intent = NativeAdActivity.getLaunchIntent(activity,
                    adData.get("ad_detail_dfp_url"), adData.get("ad_title"));
            activity.startActivity(intent);
        } catch (IllegalStateException e) {
            Log.d(LOGTAG, "Failed to show artifact: " + e.getMessage());
        }
    }

    public void setShowUpperShadow(boolean showUpperShadow) {
        this.mShowUpperShadow = showUpperShadow;
    }

    public void setShowLowerShadow(boolean showLowerShadow) {
        this.mShowLowerShadow = showLowerShadow;
    }

    @Override
    public boolean showUpperShadow() {
        return mShowUpperShadow;
    }

    @Override
    public boolean showLowerShadow() {
        return mShowLowerShadow;
    }

    @Override
    public boolean blockViewRecycling() {
        // Returning false lets the list hand this item's views back as convertView; getView's
        // reset path prepares them for reuse.
        return false;
    }

    /**
     * Sets how many artifact rows getView reads from the layout; the layout must hold at least
     * this many rows after its first two children, since each one is dereferenced.
     */
    public abstract int getMaxArtifacts();
}
