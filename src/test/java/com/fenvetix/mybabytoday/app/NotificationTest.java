/*
 * Drives the notification path with the base class's fixed clock and member. A notification
 * preference is stored, the alarm-scheduling service runs, the scheduled alarm's intent is fired
 * through the receiver, and the NotificationService that was started is handled; it posts
 * notification id 1. The first test follows the tap through the splash to the main tabs carrying
 * the artifact id. It then moves the clock a day forward and checks that the replacement notice
 * points at the new day's artifact. The second test checks that the weekly preference posts
 * nothing in mid week and a week notice on the first day of a new week of age.
 */
package com.fenvetix.mybabytoday.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.fenvetix.app.model.NotificationData;
import com.fenvetix.calendarapp.app.BaseApplication;
import com.fenvetix.calendarapp.app.service.NotificationService;
import com.fenvetix.calendarapp.app.service.NotificationServiceReceiver;
import com.fenvetix.calendarapp.app.service.ScheduleAlarmService;
import com.fenvetix.calendarapp.common.Artifact;
import com.fenvetix.calendarapp.util.CalendarHelper;

import org.joda.time.DateTimeUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NotificationTest extends BabyMemberTestBase {

    @Test
    public void theDailyNotificationIsScheduledPostedAndItsTapOpensTheAppWithItsArtifact() throws Exception {
        NotificationData preference = app().getDatastore().getNotificationData();
        preference.setPreference(NotificationData.PREF_DAILY);
        // The preference is stored before the services run, so they read it from the datastore.
        app().getDatastore().persistNotificationData(preference);

        // The scheduled alarm's receiver starts the service, which posts the day's first teaser.
        Robolectric.buildService(ScheduleAlarmService.class, new Intent()).create().startCommand(0, 1);
        AlarmManager alarms = (AlarmManager) app().getSystemService(Context.ALARM_SERVICE);
        // The intent is taken from the PendingIntent of the next alarm that was scheduled.
        Intent tick = shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent();
        new NotificationServiceReceiver().onReceive(app(), tick);
        // The receiver's started service is only recorded by the shadow, so the test runs it by
        // handling that intent.
        Robolectric.buildIntentService(NotificationService.class, shadowOf(app()).getNextStartedService()).handleIntent();

        Artifact first = app().getCurrentMonthAndDay(false).getDay().getArtifacts().get(0);
        NotificationManager notifications = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        // The baby is 40 days old under the base setup, and the title is expected to name month 1
        // and the category of the day's first artifact.
        Notification notification = shadowOf(notifications).getNotification(1);
        assertEquals("Month 1: today's " + first.getCategory(), shadowOf(notification).getContentTitle().toString());
        assertEquals(first.getTeaser(), shadowOf(notification).getContentText().toString());

        // The tap opens the splash with a copy of the saved intent, and the splash passes the
        // artifact on to the main tabs.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(BabyApp.ACTION_NOTIFICATION_CLICK, tap.getAction());
        // The splash gets a copy, which leaves the saved intent unchanged.
        BabySplashActivity splash = Robolectric.buildActivity(BabySplashActivity.class, new Intent(tap)).setup().get();
        Intent main = null;
        for (int i = 0; i < 30 && main == null; i++) {
            idle();
            main = shadowOf(splash).getNextStartedActivity();
        }
        assertEquals(BabyMainTabActivity.class.getName(), main.getComponent().getClassName());
        // 0 is the default when the extra is missing, so a missing id fails this check.
        assertEquals(first.getId(), main.getLongExtra(BaseApplication.EXTRA_ARTIFACT_ID, 0));

        // The next day's notice, posted while the first is still there, opens the next day's artifact.
        DateTimeUtils.setCurrentMillisFixed(CalendarHelper.getNow().plusDays(1).getMillis());
        // The clock moves a day forward, and validateToday lets the app take up the new day before
        // the service runs again.
        app().validateToday();
        Robolectric.buildIntentService(NotificationService.class, new Intent()).handleIntent();
        Artifact next = app().getCurrentMonthAndDay(false).getDay().getArtifacts().get(0);
        // The new notice reuses id 1, so it replaces the first one.
        tap = shadowOf(shadowOf(notifications).getNotification(1).contentIntent).getSavedIntent();
        assertNotEquals(first.getId(), next.getId());
        // Here the id is read by its literal key.
        assertEquals(next.getId(), tap.getLongExtra("extra_artifact_id", 0));
    }

    @Test
    public void inTheFirstEightWeeksANoticeComesOnTheFirstDayOfEachWeekOfAge() throws Exception {
        NotificationData preference = app().getDatastore().getNotificationData();
        preference.setPreference(NotificationData.PREF_WEEKLY_THEN_MONTHLY);
        app().getDatastore().persistNotificationData(preference);
        NotificationManager notifications = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);

        // Ada is 40 days old, mid week 5; day 42 begins week 6.
        Robolectric.buildIntentService(NotificationService.class, new Intent()).handleIntent();
        // Day 40 falls in mid week, so nothing is posted.
        assertNull(shadowOf(notifications).getNotification(1));
        // Two days later is day 42, the first day of week 6.
        DateTimeUtils.setCurrentMillisFixed(CalendarHelper.getNow().plusDays(2).getMillis());
        app().validateToday();
        Robolectric.buildIntentService(NotificationService.class, new Intent()).handleIntent();
        assertEquals("Week 6: what's new with your baby",
                shadowOf(shadowOf(notifications).getNotification(1)).getContentTitle().toString());
    }
}
