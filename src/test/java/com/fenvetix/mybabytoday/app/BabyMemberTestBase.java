package com.fenvetix.mybabytoday.app;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.fenvetix.app.BaseDatastore;
import com.fenvetix.app.model.Child;
import com.fenvetix.app.model.Member;
import com.fenvetix.calendarapp.util.CalendarHelper;

import java.lang.reflect.Field;
import java.time.Duration;

import org.joda.time.DateTime;
import org.joda.time.DateTimeUtils;
import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

/**
 * Puts a logged-in member whose baby, Ada, was born 40 days ago in place, as the app stores one.
 * Today is 14 June, 10:00, so the calendar's layout does not depend on the day the test runs.
 */
public abstract class BabyMemberTestBase {

    @Before
    public void memberWithBaby() throws Exception {
        // Fixes Joda's clock, so every date built later in setup and in the test is relative to
        // this moment.
        DateTimeUtils.setCurrentMillisFixed(new DateTime(2024, 6, 14, 10, 0).getMillis());
        // The datastore is a process-wide singleton: drop the one an earlier test's app made.
        Field datastore = BaseDatastore.class.getDeclaredField("datastore");
        datastore.setAccessible(true);
        // The field is static, hence the null instance for both the owner and the new value.
        datastore.set(null, null);

        Child child = new Child();
        child.setUid(11);
        child.setName("Ada");
        // Computed after the clock is fixed, so the birth is always exactly 40 days before the
        // fixed today.
        child.setBirthDate(CalendarHelper.getTodayNoTime().minusDays(40));
        Member member = new Member();
        member.setUid(7);
        member.setEmailAddress("parent@example.com");
        member.addChild(child);
        app().setMember(member);
    }

    @After
    public void realTime() {
        // Gives the clock back so tests outside this base run on real time.
        DateTimeUtils.setCurrentMillisSystem();
    }

    static BabyApp app() {
        return (BabyApp) RuntimeEnvironment.getApplication();
    }

    /** Lets background work finish and the main looper run what it posts. */
    static void idle() throws InterruptedException {
        // Each round sleeps so worker threads can finish, then advances the main looper by 100 ms;
        // ten rounds give one second of looper time.
        for (int i = 0; i < 10; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }
}
