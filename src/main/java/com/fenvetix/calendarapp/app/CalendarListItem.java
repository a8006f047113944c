package com.fenvetix.calendarapp.app;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * An interface representing the objects that make up a calendar module list
 * view.
 *
 * The list object itself handles rendering the view associated to the item,
 * maintaining state, and dealing with user actions.
 */
public interface CalendarListItem {
    /**
     * Returns the layout id this item should display.
     *
     * The view instance used to render this item can be of any type within
     * the layout file, but note that it does control the hierarchy below the view.
     *
     * This implies that items returning the same layout id should match as
     * their state is reset for each new view.
     */
    int getLayoutId();

    /**
     * Returns the viewtype of the item.
     *
     * @return The viewtype representing this item
     */
    int getViewType();

    /**
     * Returns an View representing this item.
     *
     * The data object contains the item, structured by an application specific
     * convention. The convention must match the concrete classes using this
     * interface.
     *
     * The convertView is the view that was last used to display this item. It may be null.
     */
    View getView(Activity activity, View convertView, ViewGroup parent, Object data);

    /**
     * Whether this item is a section header.
     */
    boolean isSectionHeader();

    /**
     * An item in a list view may not be touchable.
     */
    public boolean isEnabled();

    /**
     * When an item uses recyclable native ads, then it must block the recycling
     * of the view so that the ad container and actual ad content is not mixed
     * with the content of other non-ad items.
     */
    boolean blockViewRecycling();
}
