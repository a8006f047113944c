/*
 * Acts as a non-clickable section header for one month in a calendar list. It inflates the theme's
 * container layout and labels it with text built from the month's age in months. A view type,
 * which defaults to -1 until set, and a current-month flag both come from the caller. The
 * current-month flag controls whether a recycled view may be reused.
 */
package com.fenvetix.mybabytoday.app;

import android.app.Activity;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenvetix.calendarapp.app.CalendarContainerListItem;
import com.fenvetix.calendarapp.app.CalendarListItem;
import com.fenvetix.calendarapp.app.ThemeConfig;
import com.fenvetix.calendarapp.common.Month;

public class MonthListItem implements CalendarListItem, CalendarContainerListItem {

    private boolean isCurrentMonth = false;
    private int mViewType = -1;
    private final ThemeConfig themeConfig = ThemeConfig.getInstance();
    private Month month;

    public MonthListItem() {
    }

    /**
     * The no-argument constructor leaves month unset, so getView and getAgeInMonths need an item
     * built here.
     */
    public MonthListItem(Month m, int viewType) {
        this();
        this.month = m;
        mViewType = viewType;
    }

    @Override
    public boolean blockViewRecycling() {
        return false;
    }

    @Override
    public boolean isSectionHeader() {
        return true;
    }

    @Override
    public View getView(Activity activity, View convertView, ViewGroup parent, Object page) {
        View monthHeader;

        // A recycled view is reused only for months other than the current one; the current month
        // always gets a freshly inflated view.
        if((convertView != null) && !isCurrentMonth())
            monthHeader = convertView;
        else
            monthHeader = activity.getLayoutInflater().inflate(getLayoutId(), parent, false);

        // The cast assumes the background is a BitmapDrawable; when one is present, it is tiled
        // horizontally across the header width.
        BitmapDrawable bg =(BitmapDrawable) monthHeader.getBackground();
        if(bg != null)
            bg.setTileModeX(Shader.TileMode.REPEAT);

        TextView label = ((TextView) monthHeader.findViewById(themeConfig.id.calendar_container_label));
        label.setBackgroundResource(ThemeConfig.getInstance().color.cal_container_header_background);
        label.setText(BabyResourceHelper.getMonthHeaderText(activity, month.getAgeInMonths()));
        return monthHeader;
    }

    @Override
    public int getLayoutId() {
        return themeConfig.layout.calendar_container;
    }

    @Override
    public boolean isEnabled() {
        return false;
    }

    @Override
    public int getViewType() {
        return mViewType;
    }

    public void setViewType(int viewType) {
        mViewType = viewType;
    }

    public void setIsCurrentMonth(boolean isCurrentMonth) {
        this.isCurrentMonth = isCurrentMonth;
    }

    public boolean isCurrentMonth() {
        return isCurrentMonth;
    }

    public int getAgeInMonths() {
        return month.getAgeInMonths();
    }
}
