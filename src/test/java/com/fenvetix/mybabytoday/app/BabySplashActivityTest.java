/*
 * Checks which screen the splash starts for each stored state: no member, no member where the
 * locale can be switched, a member with a child, a notification intent arriving while the splash
 * shows, and a member without a child. Each test starts from a cleared datastore singleton, and
 * the default locale is put back afterwards because one test changes it for the whole process.
 * nextScreen waits for the first activity the splash starts and returns its class name.
 */
package com.fenvetix.mybabytoday.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.fenvetix.app.BaseDatastore;
import com.fenvetix.app.model.Child;
import com.fenvetix.app.model.Member;
import com.fenvetix.calendarapp.util.CalendarHelper;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Locale;

import org.joda.time.DateTime;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class BabySplashActivityTest {

    /**
     * Captured when the test instance is built, before any test changes it.
     */
    private final Locale defaultLocale = Locale.getDefault();

    /** The datastore is a process-wide singleton: drop the one an earlier test's app made. */
    @Before
    public void freshDatastore() throws Exception {
        Field datastore = BaseDatastore.class.getDeclaredField("datastore");
        datastore.setAccessible(true);
        datastore.set(null, null);
    }

    @After
    public void restoreLocale() {
        Locale.setDefault(defaultLocale);
    }

    private static BabyApp app() {
        return (BabyApp) RuntimeEnvironment.getApplication();
    }

    private static String nextScreen() throws InterruptedException {
        return nextScreen(Robolectric.buildActivity(BabySplashActivity.class).setup());
    }

    /** Waits (content load plus the minimum splash time) for the screen the splash starts next. */
    private static String nextScreen(ActivityController<BabySplashActivity> controller) throws InterruptedException {
        BabySplashActivity splash = controller.get();
        Intent next = null;
        // Up to 200 rounds, each sleeping 10 ms of real time and advancing the looper by 100 ms,
        // which covers the content load and the minimum splash time.
        for (int i = 0; i < 200 && next == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            next = shadowOf(splash).getNextStartedActivity();
        }
        assertNotNull("the splash started no screen", next);
        return next.getComponent().getClassName();
    }

    private static Member member(Child child) {
        Member member = new Member();
        member.setUid(7);
        member.setEmailAddress("parent@example.com");
        // A null child gives a member with no children.
        if (child != null) {
            member.addChild(child);
        }
        return member;
    }

    @Test
    public void noMemberGoesToSignupLogin() throws Exception {
        assertEquals(BabySignupLoginActivity.class.getName(), nextScreen());
    }

    @Test
    public void noMemberWhereTheLocaleIsSwitchableGoesToLocaleSelection() throws Exception {
        // The UK locale, together with the switch flag, is expected to send the user to locale
        // selection first.
        Locale.setDefault(Locale.UK);
        app().getLocaleUtils().setUserCanSwitchLocale(true);
        assertEquals(LocaleSelectionActivity.class.getName(), nextScreen());
    }

    private static DateTime memberWithChildBorn40DaysAgo() {
        Child child = new Child();
        child.setUid(11);
        child.setName("Ada");
        // The date is counted back from CalendarHelper's today with no time, so it matches the
        // calendar's first day exactly.
        DateTime birth = CalendarHelper.getTodayNoTime().minusDays(40);
        child.setBirthDate(birth);
        // Stored through the app rather than directly in the datastore.
        app().setMember(member(child));
        return birth;
    }

    @Test
    public void memberWithChildGoesToMainTabsWithTheCalendarDatedFromTheBirth() throws Exception {
        DateTime birth = memberWithChildBorn40DaysAgo();

        assertEquals(BabyMainTabActivity.class.getName(), nextScreen());
        assertEquals(birth, app().getStageContent().getMonths().get(0).getDays().get(0).getDate());
        // Born 40 days before today, so today's day in the calendar counts 40 days in.
        assertEquals(40, app().getCurrentMonthAndDay(false).getDay().getDaysIn());
    }

    @Test
    public void aNotificationTapWhileTheSplashShowsStillRoutes() throws Exception {
        memberWithChildBorn40DaysAgo();
        ActivityController<BabySplashActivity> controller = Robolectric.buildActivity(BabySplashActivity.class).setup();
        // newIntent delivers the notification action to the splash that is already running, and
        // the routing must still end at the main tabs.
        controller.newIntent(new Intent(BabyApp.ACTION_NOTIFICATION_CLICK));
        assertEquals(BabyMainTabActivity.class.getName(), nextScreen(controller));
    }

    @Test
    public void memberWithoutChildGoesToEditMyBaby() throws Exception {
        // The member is stored directly in the datastore this time.
        app().getDatastore().persistMember(member(null));
        assertEquals(EditMyBabyActivity.class.getName(), nextScreen());
    }
}
