package com.fenvetix.calendarapp.app;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.fenvetix.calendarapp.R;

/**
 * This class will back the BaseListItem view and handles any details related to that view which
 * will be common to all items being implemented.
 */
public abstract class BaseListItem implements CalendarListItem, View.OnFocusChangeListener {

    protected final ThemeConfig themeConfig;

    protected boolean isContainerFirst = false;
    protected boolean isContainerLast = false;

    protected BaseListItem() {
        themeConfig = ThemeConfig.getInstance();
    }

    public boolean isContainerFirst() {
        return isContainerFirst;
    }

    public void setContainerFirst(boolean isFirst) {
        this.isContainerFirst = isFirst;
    }

    public boolean isContainerLast() {
        return isContainerLast;
    }

    public void setContainerLast(boolean isLast) {
        this.isContainerLast = isLast;
    }

    public boolean isSectionHeader() {
        return false;
    }

    /**
     * Override to decide if lower shadow should be shown for this item.
     * @return true if the lower shadow should be shown
     */
    protected abstract boolean showLowerShadow();

    protected abstract boolean showUpperShadow();

    protected void applyShadows(View view) {
        TextView today = (TextView) view.findViewById(R.id.today_header);
        if (today != null) {
            today.setVisibility(View.GONE);
        }

        if (isContainerFirst()) {
            view.findViewById(themeConfig.id.calendarlist_day_shadow_upper).setVisibility(View.VISIBLE);
        } else {
            view.findViewById(themeConfig.id.calendarlist_day_shadow_upper).setVisibility(View.GONE);
        }

        // The divider shows only between two inner items; any item that is last or turns off
        // either shadow shows the lower shadow instead.
        boolean hideDivider = isContainerLast() || !showLowerShadow() || !showUpperShadow();

        view.findViewById(themeConfig.id.calendarlist_day_divider).setVisibility(hideDivider ? View.GONE
                : View.VISIBLE);
        view.findViewById(themeConfig.id.calendarlist_day_shadow_lower).setVisibility(
                hideDivider ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // The highlight appears only on a visible view; losing focus or being hidden clears it to
        // transparent.
        if (hasFocus && v.getVisibility() == View.VISIBLE) {
            v.setBackgroundResource(themeConfig.color.selector_blue);
        } else {
            v.setBackgroundColor(Color.TRANSPARENT);
        }
    }

}
