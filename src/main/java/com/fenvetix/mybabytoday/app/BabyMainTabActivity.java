/*
 * Hosts the app's five tabs: calendar, checklist, birth club or community, tools and more. The
 * tabs are rebuilt when the community-home setting changes between creation and a later resume.
 * The checklist tab uses a custom indicator whose badge is kept in mChecklistTabBadge. Day rows
 * call runAddChecklistAnimation, which floats a snapshot of the tapped button onto that badge and
 * briefly shows the count of unfinished checklist items. A broadcast receiver, registered while
 * the tabs are built and unregistered in onDestroy, opens the baby profile editor when a
 * mini-profile click is broadcast.
 */
package com.fenvetix.mybabytoday.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.fenvetix.app.BaseDatastore;
import com.fenvetix.calendarapp.app.BaseMainTabActivity;
import com.fenvetix.calendarapp.app.BirthClubActivity;
import com.fenvetix.mybabytoday.R;
import com.fenvetix.mybabytoday.app.model.CheckListItem;
import com.fenvetix.mybabytoday.app.more.BabyMoreActivity;
import com.fenvetix.mybabytoday.app.tools.ToolsActivity;

import java.util.List;

public class BabyMainTabActivity extends BaseMainTabActivity {

    /**
     * Set by constructTabs, so runAddChecklistAnimation must not run before the tabs are built.
     */
    TextView mChecklistTabBadge;

    BabyDatastore mBabyDatastore;

    /**
     * The community-home setting the current tabs were built with; onResume compares the live
     * setting against it.
     */
    private boolean communityToggleValue;

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Only this one action is handled; any other intent delivered to the receiver is
            // ignored.
            if ("com.fenvetix.mybabytoday.MINI_PROFILE_CLICKED".equals(action)) {
                startActivity(new Intent(BabyMainTabActivity.this, EditMyBabyActivity.class));
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.baby_main_tab);

        mBabyDatastore = BabyDatastore.getInstance(this);
        communityToggleValue = BaseDatastore.getInstance(this).defaultToCommunityHome();
        constructTabs();
    }

    @Override
    protected void onResume() {
        super.onResume();
        boolean currentToggleState = BaseDatastore.getInstance(this).defaultToCommunityHome();
        if (currentToggleState != communityToggleValue) {
            communityToggleValue = currentToggleState;
            // Tabs are rebuilt only when the setting has flipped, so ordinary resumes keep the
            // existing tabs.
            constructTabs();
        }
    }

    private void constructTabs() {
        Resources res = getResources(); // Resource object to get Drawables
        TabHost tabHost = (TabHost) findViewById(android.R.id.tabhost);  // The activity TabHost
        TabHost.TabSpec spec;  // Reusable TabSpec for each tab
        Intent intent;  // Reusable Intent for each tab

        // Clearing first lets a rebuild from onResume replace the tabs instead of adding a second
        // set.
        tabHost.clearAllTabs();

        String tab_calendar = getString(R.string.tab_calendar);
        String tab_checklist = getString(R.string.tab_checklist);
        // The third tab's label depends on the same setting that triggers rebuilds, while its
        // content is BirthClubActivity either way.
        String tab_birth_club = BaseDatastore.getInstance(this).defaultToCommunityHome()?getString(R.string.tab_community):getString(R.string.tab_birth_club);
        String tab_tools = getString(R.string.tab_tools);
        String tab_more = getString(R.string.tab_more);

        int currentTab = 0;

        // Calendar tab
        tabHost.addTab(createTabSpec(
                tab_calendar,
                res.getDrawable(R.drawable.ic_tab_calendar),
                // The calendar gets the launch extras, such as a notification's artifact.
                new Intent(this, BabyCalendarActivity.class).putExtras(getIntent()), tabHost));

        // setupTabListeners is called after each addTab with the index of the tab just added: 0
        // calendar, 1 checklist, 2 birth club, 3 tools, 4 more.
        setupTabListeners(tabHost, currentTab);

        // Checklist tab
        spec = tabHost.newTabSpec(tab_checklist);
        intent = new Intent(this, BabyChecklistActivity.class);
        // All we're doing to create the tab is assigning an Intent to it.
        spec.setContent(intent);

        // Create the tab content
        final View view = getLayoutInflater().inflate(R.layout.single_tab, null, false);
        // The badge lives in this tab's indicator view, which is why the animation takes its
        // target coordinates from it.
        mChecklistTabBadge = (TextView)view.findViewById(R.id.checklist_tab_badge);
        final TextView tv = (TextView)view.findViewById(R.id.tab_content);

        Drawable dr1 = res.getDrawable(R.drawable.ic_tab_checklist);
        tv.setCompoundDrawablesWithIntrinsicBounds(null, dr1, null, null);
        tv.setText(tab_checklist);
        spec.setIndicator(view);

        // Add the tab to the TabHost.
        tabHost.addTab(spec);

        currentTab ++;
        setupTabListeners(tabHost, currentTab);

        tabHost.addTab(createTabSpec(
                tab_birth_club,
                res.getDrawable(R.drawable.ic_tab_birth_club),
                new Intent(this, BirthClubActivity.class), tabHost));

        currentTab ++;
        setupTabListeners(tabHost, currentTab);

        tabHost.addTab(createTabSpec(
                tab_tools,
                res.getDrawable(R.drawable.ic_tab_tools),
                new Intent(this, ToolsActivity.class), tabHost));

        currentTab ++;
        setupTabListeners(tabHost, currentTab);

        tabHost.addTab(createTabSpec(
                tab_more,
                res.getDrawable(R.drawable.ic_tab_more),
                new Intent(this, BabyMoreActivity.class), tabHost));

        currentTab ++;
        setupTabListeners(tabHost, currentTab);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.fenvetix.mybabytoday.MINI_PROFILE_CLICKED");
        registerReceiver(mReceiver, intentFilter);

        // The saved tab is restored only after all five tabs exist.
        restoreSavedTab();
    }

    public void runAddChecklistAnimation(View v) {
        v.clearFocus();
        v.setPressed(false);

        // Reset the drawing cache
        v.setWillNotCacheDrawing(false);

        // Clear cache to the default value to be sure
        int color = v.getDrawingCacheBackgroundColor();
        // Zeroing the cache background colour, and dropping any cache built with a non-zero
        // colour, makes the snapshot built below use a transparent background.
        v.setDrawingCacheBackgroundColor(0);
        if (color != 0) {
            v.destroyDrawingCache();
        }

        // Build the cache
        v.buildDrawingCache();
        Bitmap cacheBitmap = v.getDrawingCache();

        Bitmap bitmap = Bitmap.createBitmap(cacheBitmap);

        int[] viewCoord = new int[2];
        int[] badgeCoord = new int[2];
        v.getLocationOnScreen(viewCoord);
        // Both positions are screen coordinates; the floating copy starts at the tapped button and
        // ends at the badge.
        mChecklistTabBadge.getLocationOnScreen(badgeCoord);

        final ImageView floatingImageView = new ImageView(this);
        floatingImageView.setLayoutParams(v.getLayoutParams());
        floatingImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        floatingImageView.setImageBitmap(bitmap);
        // Added to the tab host so the copy can move across the tab content to the tab bar.
        getTabHost().addView(floatingImageView);

        // Get the height of the status bar.
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // The screen height not covered by the tab host, capped at 50 px, is subtracted from both
        // y positions to shift screen coordinates into the tab host. Example: a 1920 px screen
        // with a 1845 px tab host gives 75, which is capped to 50.
        int offsetY = dm.heightPixels - getTabHost().getMeasuredHeight();
        if (offsetY > 50) {
            offsetY = 50;
        }

        TranslateAnimation floatTranslate = new TranslateAnimation(TranslateAnimation.ABSOLUTE, viewCoord[0],
                TranslateAnimation.ABSOLUTE, badgeCoord[0],
                TranslateAnimation.ABSOLUTE, viewCoord[1] - offsetY,
                TranslateAnimation.ABSOLUTE, badgeCoord[1] - offsetY);
        floatTranslate.setInterpolator(new DecelerateInterpolator());
        floatTranslate.setDuration(1000);
        // The view is removed from a posted runnable, so the removal happens after the end
        // callback returns rather than inside it.
        floatTranslate.setAnimationListener(new SimpleAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                (new Handler()).post(new Runnable() {
                    @Override
                    public void run() {
                        getTabHost().removeView(floatingImageView);
                    }
                });
            }
        });

        // Timing against the one-second flight: the copy fades out from 800 to 1000 ms. The badge
        // fades in from 900 to 1100 ms showing the new count, fades out from 1400 to 1600 ms, and
        // is then hidden.
        AlphaAnimation floatFadeOut = new AlphaAnimation(1, 0);
        floatFadeOut.setStartOffset(800);
        floatFadeOut.setDuration(200);

        AnimationSet floatSet = new AnimationSet(true);
        floatSet.addAnimation(floatTranslate);
        floatSet.addAnimation(floatFadeOut);

        floatingImageView.startAnimation(floatSet);

        AlphaAnimation fadeIn = new AlphaAnimation(0, 1);
        fadeIn.setStartOffset(900);
        fadeIn.setDuration(200);
        fadeIn.setAnimationListener(new SimpleAnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // The count is read when the fade-in starts, 900 ms after the tap, by which time
                // the day row's click handler has already stored the new item.
                mChecklistTabBadge.setText(getToDoCount());
                mChecklistTabBadge.setVisibility(View.VISIBLE);
            }
        });

        AlphaAnimation fadeOut = new AlphaAnimation(1, 0);
        fadeOut.setStartOffset(1400);
        fadeOut.setDuration(200);
        fadeOut.setAnimationListener(new SimpleAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                // Hiding the badge at the end keeps it out of view between animations.
                mChecklistTabBadge.setVisibility(View.INVISIBLE);
            }
        });

        AnimationSet set = new AnimationSet(true);
        set.addAnimation(fadeIn);
        set.addAnimation(fadeOut);

        mChecklistTabBadge.startAnimation(set);
    }

    /**
     * Counts the items not yet done and returns the number as text; three items with one done give
     * "2".
     */
    private String getToDoCount() {
        int count = 0;

        List<CheckListItem> checkListItems = mBabyDatastore.getCheckListItems();
        for (CheckListItem c : checkListItems) {
            if (c.isDone() == false) {
                count++;
            }
        }

        return Integer.toString(count);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registerReceiver call in constructTabs.
        unregisterReceiver(mReceiver);
    }
}
