/*
 * Builds the tools menu that the MenuFragment base class displays, and opens the matching screen
 * when an item is tapped. init fills three parallel arrays during onCreate, so index i of labels,
 * icons and urls all describe the same item, and the getters return null until onCreate has run.
 * The url strings act as keys: onMenuItemClicked compares them against the constants to choose
 * which activity to start.
 */
package com.fenvetix.mybabytoday.app.tools;

import android.content.Intent;
import android.os.Bundle;

import com.fenvetix.calendarapp.app.more.MenuFragment;
import com.fenvetix.mybabytoday.R;
import com.fenvetix.mybabytoday.app.tools.babyphotos.BabyPhotoListActivity;
import com.fenvetix.mybabytoday.app.tools.feeding.FeedingLandingActivity;
import com.fenvetix.mybabytoday.app.tools.sleep.SleepLandingActivity;

import java.util.ArrayList;

public class ToolsFragment extends MenuFragment {

    private static final String SLEEP_ICON = "mybaby_tool_sleep";
    private static final String FEEDING_ICON = "mybaby_tool_feeding";
    private static final String BABY_PHOTOS_ICON = "tools_camera";
    private static final String SLEEP_URL = "sleepGuide";
    private static final String FEEDING_URL = "babyFeeding";
    private static final String BABY_PHOTOS_URL = "babyPhotos";
    private String[] menuLabels;
    private String[] icons;
    private String[] urls;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    private void init() {
        ArrayList<String> menuLabelsArray = new ArrayList<String>();
        ArrayList<String> iconsArray = new ArrayList<String>();
        ArrayList<String> urlsArray = new ArrayList<String>();
        // The sleep and feeding entries are each gated by a boolean resource, while the photos
        // entry is always added, and always last.
        boolean showSleepMenu = getResources().getBoolean(R.bool.show_sleep_tracker);
        if (showSleepMenu) {
            menuLabelsArray.add(getString(R.string.sleep_menu_label));
            iconsArray.add(SLEEP_ICON);
            urlsArray.add(SLEEP_URL);
        }
        boolean showFeedingMenu = getResources().getBoolean(R.bool.show_food_tracker);
        if (showFeedingMenu) {
            menuLabelsArray.add(getString(R.string.baby_feeding_menu_label));
            iconsArray.add(FEEDING_ICON);
            urlsArray.add(FEEDING_URL);
        }
        menuLabelsArray.add(getString(R.string.baby_photos_action_bar_title));
        iconsArray.add(BABY_PHOTOS_ICON);
        urlsArray.add(BABY_PHOTOS_URL);
        // With both flags false the arrays hold only the photos entry; with both true the order is
        // sleep, feeding, photos.
        menuLabels = menuLabelsArray.toArray(new String[menuLabelsArray.size()]);
        icons = iconsArray.toArray(new String[iconsArray.size()]);
        urls = urlsArray.toArray(new String[urlsArray.size()]);
    }

    @Override
    protected String[] getMenuLabels() {
        return menuLabels;
    }

    @Override
    protected String[] getIcons() {
        return icons;
    }

    @Override
    protected String[] getUrls() {
        return urls;
    }

    @Override
    public void onMenuItemClicked(String url) {
        // Any key other than the sleep or feeding key, including the photos key, opens
        // BabyPhotoListActivity.
        startActivity(new Intent(getActivity(),
                url.equals(SLEEP_URL) ? SleepLandingActivity.class : url.equals(FEEDING_URL) ? FeedingLandingActivity.class : BabyPhotoListActivity.class));
    }

}
