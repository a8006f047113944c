/*
 * Robolectric tests of the sleep screens: the hub's buttons, its community link, the share action
 * on the method tabs and the schedule tab chosen by the baby's age. Started screens are read from
 * each activity's shadow. babyAged() resets the datastore singleton and installs a member with one
 * child before the schedule screen is built, since that screen opens on the tab matching the
 * child's age.
 */
package com.fenvetix.mybabytoday.app.tools.sleep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.fenvetix.app.BaseDatastore;
import com.fenvetix.app.model.Child;
import com.fenvetix.app.model.Member;
import com.fenvetix.calendarapp.app.WebContentActivity;
import com.fenvetix.calendarapp.util.CalendarHelper;
import com.fenvetix.mybabytoday.R;
import com.fenvetix.mybabytoday.app.BabyApp;
import com.fenvetix.mybabytoday.app.tools.sleep.lullaby.LullabyActivity;
import com.fenvetix.mybabytoday.app.tools.sleep.method.SleepMethodLandingActivity;
import com.fenvetix.mybabytoday.app.tools.sleep.schedule.SleepScheduleActivity;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SleepToolsTest {

    /**
     * Each call consumes one started intent, so repeated calls on the same hub check its buttons
     * one after another.
     */
    private static String opens(Activity hub, int button) {
        hub.findViewById(button).performClick();
        return shadowOf(hub).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void sleepHub() {
        Activity hub = Robolectric.setupActivity(SleepLandingActivity.class);
        assertEquals(SleepMethodLandingActivity.class.getName(), opens(hub, R.id.methods));
        assertEquals(SleepScheduleActivity.class.getName(), opens(hub, R.id.schedules));
        assertEquals(LullabyActivity.class.getName(), opens(hub, R.id.lullabies));
    }

    @Test
    public void communityPage() {
        Activity hub = Robolectric.setupActivity(SleepLandingActivity.class);
        hub.findViewById(R.id.community).performClick();
        Intent web = shadowOf(hub).getNextStartedActivity();
        WebContentActivity page = Robolectric.buildActivity(WebContentActivity.class, web).setup().get();
        WebView view = page.findViewById(R.id.webcontent_view);
        // Only the start of the loaded URL is checked, so anything after the group path does not
        // affect the result.
        assertTrue(shadowOf(view).getLastLoadedUrl().startsWith("http://forum.example/groups/g100/sleep_training"));
    }

    @Test
    public void sleepMethods() {
        Activity methods = Robolectric.setupActivity(SleepMethodLandingActivity.class);
        ViewPager pager = methods.findViewById(R.id.pager);
        assertEquals(5, pager.getAdapter().getCount());
        pager.setCurrentItem(2);
        // Running the main looper lets the page change settle before the share item reads the
        // current tab.
        ShadowLooper.idleMainLooper();
        assertTrue(shadowOf(methods).clickMenuItem(R.id.share));
        // The share item starts a chooser; the actual send intent travels inside it as
        // EXTRA_INTENT.
        Intent send = shadowOf(methods).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", send.getType());
        assertEquals(methods.getString(R.string.sleep_method_tab_title_cry_it_out), send.getStringExtra(Intent.EXTRA_SUBJECT));
        // Tab 2 is the cry-it-out method, and the shared text begins with its name.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("Cry it out"));
    }

    /** A baby of the given age in months, stored as sign-in stores the member. */
    private static void babyAged(int months) throws Exception {
        // The datastore is a process-wide singleton: drop the one an earlier test's app made.
        Field datastore = BaseDatastore.class.getDeclaredField("datastore");
        datastore.setAccessible(true);
        datastore.set(null, null);
        Child child = new Child();
        // The child uid is derived from the age, so each age used gives a different child.
        child.setUid(months + 1);
        // Ten extra days keep the age inside the month range, so babyAged(7) gives 7 months and 10
        // days.
        child.setBirthDate(CalendarHelper.getTodayNoTime().minusMonths(months).minusDays(10));
        Member member = new Member();
        member.setUid(1);
        member.addChild(child);
        ((BabyApp) RuntimeEnvironment.getApplication()).setMember(member);
    }

    @Test
    public void sleepSchedules() throws Exception {
        babyAged(7);
        SleepScheduleActivity schedules = Robolectric.setupActivity(SleepScheduleActivity.class);
        ViewPager pager = schedules.findViewById(R.id.pager);
        assertEquals(6, pager.getAdapter().getCount());
        // A 7-month baby opens the fifth of six tabs, index 4, which shows the 6 to 8 months
        // schedule.
        assertEquals(4, pager.getCurrentItem());
        View page = null;
        // The visible tab is found by its user-visible hint; if more than one fragment reports it,
        // the last one wins.
        for (Fragment tab : schedules.getSupportFragmentManager().getFragments()) {
            if (tab.getUserVisibleHint()) {
                page = tab.getView();
            }
        }
        assertEquals(schedules.getString(R.string.sleep_schedule_daytime_6_to_8_months), ((TextView) page.findViewById(R.id.afternoon)).getText().toString());
        assertEquals(schedules.getString(R.string.sleep_schedule_nighttime_6_to_8_months), ((TextView) page.findViewById(R.id.night)).getText().toString());
        assertEquals(schedules.getString(R.string.sleep_schedule_total_6_to_8_months), ((TextView) page.findViewById(R.id.total)).getText().toString());
    }

    @Test
    public void sleepSchedulesPastTheFirstYearOpenAtNineToElevenMonths() throws Exception {
        babyAged(15);
        ViewPager pager = Robolectric.setupActivity(SleepScheduleActivity.class).findViewById(R.id.pager);
        // At 15 months the age is past every range, and the screen opens on the last tab, index 5,
        // nine to eleven months.
        assertEquals(5, pager.getCurrentItem());
    }
}
