/*
 * Renders one artifact as a calendar list row, showing its category label and HTML teaser, and
 * opens the artifact's url when the row is tapped. getView reuses a recycled row through the
 * BookendViewHolder stored in the view's tag, and rebinds the texts and url on every call.
 */
package com.fenvetix.calendarapp.app;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenvetix.app.LocaleUtils;
import com.fenvetix.calendarapp.common.Artifact;

public class BookendListItem implements CalendarListItem {

    private ThemeConfig themeConfig;
    Artifact artifact;
    public static final int TOO_FAR_IN_FUTURE = 1;
    public static final int TOO_FAR_IN_PAST = 2;

    public BookendListItem(Artifact artifact) {
        this.artifact = artifact;
        themeConfig = ThemeConfig.getInstance();
    }

    @Override
    public int getLayoutId() {
        return themeConfig.layout.calendarlist_bookend;
    }

    @Override
    public boolean isSectionHeader() {
        return false;
    }

    @Override
    public int getViewType() {
        return -1;
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public boolean blockViewRecycling() {
        return false;
    }

    public static class BookendViewHolder {
        public TextView artifactCategoryLabel;
        public TextView artifactTeaser;
        public String url;
    }

    @Override
    public View getView(final Activity calendarActivity, final View convertView, final ViewGroup parent, Object page) {
        View bookendView = convertView;
        BookendViewHolder viewHolder;

        // A fresh row is inflated, its views are cached in a holder set as the tag, and its
        // background is set; a recycled row only fetches that holder.
        if (bookendView == null) {
            LayoutInflater inflater = calendarActivity.getLayoutInflater();
            bookendView = inflater.inflate(getLayoutId(), parent, false);
            viewHolder = new BookendViewHolder();
            viewHolder.artifactCategoryLabel = (TextView) bookendView
                .findViewById(themeConfig.id.artifact_category_label);
            viewHolder.artifactTeaser = (TextView) bookendView.findViewById(themeConfig.id.artifact_teaser);
            bookendView.setTag(viewHolder);
            bookendView.setBackgroundResource(themeConfig.color.background_blue);
        } else {
            viewHolder = (BookendViewHolder) bookendView.getTag();
        }

        TextView tv = viewHolder.artifactCategoryLabel;
        LocaleUtils lu = ((CalendarApp) BaseApplication.getContextInstance()).getLocaleUtils();

        // The category is upper-cased with the locale that LocaleUtils reports as the app locale.
        tv.setText(artifact.getCategory().toUpperCase(lu.getAppLocale()));
        tv.setVisibility(View.VISIBLE);

        tv = viewHolder.artifactTeaser;
        tv.setText(Html.fromHtml(artifact.getTeaser()));
        tv.setVisibility(View.VISIBLE);
        // The url is kept in the holder, so the click handler reads the url of whichever artifact
        // is currently bound to this row, even after recycling.
        viewHolder.url = artifact.getUrl();

        final View.OnClickListener onClickListener = new View.OnClickListener() {
            ClassConfig classConfig = ClassConfig.getInstance();

            @Override
            public void onClick(View v) {
                BookendViewHolder holder = (BookendViewHolder) v.getTag();
                // && binds tighter than ||, so a url that is neither http nor https, or one that
                // starts with the Play Store https prefix, goes to ACTION_VIEW. A mailto url or a
                // Play Store link therefore opens in another app, while any other https url opens
                // in the app's web content activity.
                if (!holder.url.startsWith("http://") && !holder.url.startsWith("https://") || holder.url.startsWith("https://play.google.com")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(holder.url));
                    calendarActivity.startActivity(intent);
                } else {
                    Intent i = new Intent(calendarActivity, classConfig.web_content_activity_class);
                    i.putExtra("url", holder.url);
                    calendarActivity.startActivity(i);
                }
            }
        };
        bookendView.setOnClickListener(onClickListener);

        return bookendView;
    }

}
