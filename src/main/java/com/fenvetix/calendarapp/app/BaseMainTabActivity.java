package com.fenvetix.calendarapp.app;

import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import com.fenvetix.app.BaseDatastore;
import com.fenvetix.calendarapp.R;

import java.util.Hashtable;

/**
 * Common Base Class for the Main TabActivity
 */
public class BaseMainTabActivity extends TabActivity {

    /**
     * Set in onCreate and read by restoreSavedTab and saveCurrentTab, so neither may run before
     * onCreate.
     */
    private BaseDatastore mBaseDatastore;

    /**
     * Lives as long as the activity: registered in onCreate and unregistered in onDestroy.
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // This action string must match the one added to the filter in onCreate.
            if ("com.fenvetix.calendarapp.app.REF_DATE_CHANGED".equals(intent.getAction())) {
                onRefDateChanged();
            }
        }
    };

    /**
     * Hook for subclasses. It is empty by default, so tabs that ignore the reference date need not
     * override it.
     */
    protected void onRefDateChanged() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        TabHost tabHost = getTabHost();
        // A null divider removes the separators drawn between tab indicators.
        tabHost.getTabWidget().setDividerDrawable(null);

        mBaseDatastore = BaseDatastore.getInstance(this);

        // register to known broadcasts
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.fenvetix.calendarapp.app.REF_DATE_CHANGED");

        registerReceiver(mReceiver, intentFilter);
    }

    /**
     * Sets the current selected tab to the user's last selected tab.
     */
    protected void restoreSavedTab() {
        // The saved index comes from the datastore and is capped by the last tab before it is
        // applied.
        int currentTab = Math.min(getTabWidget().getChildCount() - 1,
                                  mBaseDatastore.getCurrentTab());
        getTabHost().setCurrentTab(currentTab);

    }

    /**
     * As below, tracking the selection under the tab's tag (its title) for both Omniture and
     * Flurry.
     */
    protected MainTabListener setupTabListeners(TabHost tabHost, int tabId) {
        tabHost.setCurrentTab(tabId);
        String tabName = tabHost.getCurrentTabTag();
        return setupTabListeners(tabHost, tabId, tabName, tabName);
    }

    /**
     * Selects the given tab and attaches a touch and key listener to it
     * that saves and tracks the selection.
     * 
     * @param tabHost
     * @param tabId
     * @param omnitureEventName
     * @param flurryEventId
     * @return the listener attached to the tab
     */
    protected MainTabListener setupTabListeners(TabHost tabHost,
                                                int tabId,
                                                String omnitureEventName,
                                                String flurryEventId) {
        // Selecting the tab first is what makes getCurrentTabView return this tab's indicator,
        // which gets the listeners. Calling this for each tab leaves the last one selected, so
        // restoreSavedTab has to run afterwards.
        tabHost.setCurrentTab(tabId);
        View currentTab = tabHost.getCurrentTabView();
        // The tracked name is "<channel> | <event name>". For example, channel "C" with event
        // "Week" gives "C | Week".
        MainTabListener tabListener = new MainTabListener(getResources()
                .getString(R.string.omniture_channel)
                + " | " + omnitureEventName, flurryEventId, tabId);
        currentTab.setOnTouchListener(tabListener);
        currentTab.setOnKeyListener(tabListener);
        return tabListener;
    }

    /**
     * Builds a tab spec.
     * 
     * @param title
     * @param icon
     * @param intent
     * @param tabHost
     * @return the tab spec
     */
    protected TabHost.TabSpec createTabSpec(String title, Drawable icon,
                                    Intent intent, TabHost tabHost) {
        // The title doubles as the tab tag, so titles should be unique within one host.
        TabHost.TabSpec tabSpec = tabHost.newTabSpec(title);
        tabSpec.setContent(intent);
        View tabView = createTabView(title, icon);
        tabSpec.setIndicator(tabView);
        return tabSpec;
    }

    /**
     * Creates and returns the view.
     * 
     * @param title
     * @param icon
     * @return the tab indicator view
     */
    private View createTabView(String title, Drawable icon) {
        // Inflated with no parent because setIndicator attaches the view later. The layout holds
        // the label (tab_content) and the checklist tab's badge.
        View tab = LayoutInflater.from(this).inflate(R.layout.single_tab, null);
        TextView tv = (TextView) tab.findViewById(R.id.tab_content);
        // The icon takes the top slot, so it sits above the title text.
        tv.setCompoundDrawablesWithIntrinsicBounds(null, icon, null, null);
        tv.setText(title);
        return tab;
    }

    /**
     * Saves the tab chosen by the user.
     * 
     * @param tabId
     */
    void saveCurrentTab(int tabId) {
        mBaseDatastore.persistCurrentTab(tabId);
    }

    /**
     * Settings is the only item added. Returning true makes the menu show.
     */
    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        menu.add(0,
                 R.id.option_settings,
                 0,
                 R.string.menu_settings).setIcon(android.R.drawable.ic_menu_manage);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;

        if (item.getItemId() == R.id.option_settings) {
            // The settings screen class comes from ClassConfig, so each app can supply its own.
            Intent it = new Intent(this, ClassConfig.getInstance().settings_activity_class);
            startActivity(it);
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    @Override
    protected void onDestroy() {
        // Saving before teardown lets restoreSavedTab reselect this tab on the next launch.
        saveCurrentTab(getTabHost().getCurrentTab());
        super.onDestroy();

        // un-register app receiver
        unregisterReceiver(mReceiver);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Use a 32-bit window format
        this.getWindow().setFormat(PixelFormat.RGBA_8888);
    }

    /**
     * Bound to one tab index. Touch and key events both record that tab and send its tracking
     * events.
     */
    public class MainTabListener implements View.OnTouchListener, View.OnKeyListener {

        String omnitureEventName;
        String flurryEventId;
        int currentTab;

        public MainTabListener(String omnitureEventName, String flurryEventId,
                int currentTab) {
            super();
            this.omnitureEventName = omnitureEventName;
            this.flurryEventId = flurryEventId;
            this.currentTab = currentTab;
        }

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // Tracking fires once per press, on release. Returning false lets the tab widget still
            // handle the event and switch tabs.
            if (KeyEvent.ACTION_UP == event.getAction())
                saveAndTrackTab();

            return false;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (MotionEvent.ACTION_UP == event.getAction())
                saveAndTrackTab();

            return false;
        }

        public void saveAndTrackTab() {
            // Tracking is sent first, then the tab index is persisted.
            trackEvent();
            saveCurrentTab(currentTab);
        }

        @SuppressWarnings("serial")
        private void trackEvent() {
            // Only prop12 is sent, and the page name is null, so this counts as an interaction
            // rather than a page view.
            Hashtable<String, String> omnitureTrackVariables = new Hashtable<String, String>(
                    1) {
                {
                    put("prop12", omnitureEventName);
                }
            };

            TrackingHelper trackingHelper = TrackingHelper.getInstance();
            trackingHelper.trackOmniturePage(null, omnitureTrackVariables);
            trackingHelper.trackFlurryEvent(flurryEventId, false, null);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Session start and stop are paired with onStart and onStop. The stop is sent before
        // super.onStop.
        TrackingHelper.getInstance().trackStartSession(this);
    }

    @Override
    protected void onStop() {
        TrackingHelper.getInstance().trackStopSession(this);
        super.onStop();
    }
}
