/*
 * Schedules a repeating hourly wake-up alarm that broadcasts to NotificationServiceReceiver, or
 * schedules none when the stored notification preference is 0. Each start cancels the earlier
 * alarm first, then sets a new one if needed, then stops the service.
 */
package com.fenvetix.calendarapp.app.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.text.format.DateUtils;

import com.fenvetix.app.BaseDatastore;
import com.fenvetix.app.model.NotificationData;

import org.joda.time.DateTime;

public class ScheduleAlarmService extends Service {

	public static final String EXTRA_BOOT = "extra_boot";
	PendingIntent pendingAlarmIntent;
	
	@Override
	public void onCreate() {
		super.onCreate();
		Intent intent = new Intent(this, NotificationServiceReceiver.class);
		// cancel matches alarms by this same broadcast intent, so building it once in onCreate
		// lets a later start remove the alarm set by an earlier one.
		pendingAlarmIntent = PendingIntent.getBroadcast(this, 0, intent, 0);
	}		

	
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		
		// cancel any existing alarm
		cancelAnyExistingAlarm();

		// is notification something we want at all? (0 = off)
		NotificationData nd = BaseDatastore.getInstance(getApplication()).getNotificationData();
		if(0 != nd.getPreference()) {
			// set the new alarm
			setAlarm(intent);
		}
		
		// shut down service
		stopSelf();
	}

	private void cancelAnyExistingAlarm() {
		AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		alarmManager.cancel(pendingAlarmIntent);
	}
	
	private void setAlarm(Intent intent) {
		AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		// after boot, schedule in 15 minutes.
		// otherwise, schedule in 12 hours.
		long triggerAtTimeDelta;
		// A boot start waits 15 minutes for the first trigger, and any other start, including a
		// null intent, waits 12 hours.
		if(null != intent && intent.hasExtra(EXTRA_BOOT)) {
			triggerAtTimeDelta = DateUtils.MINUTE_IN_MILLIS * 15L;
		} else {
			// 3,600,000 / 60 × 60 × 12 = 43,200,000 ms, which is 12 hours.
			triggerAtTimeDelta = DateUtils.HOUR_IN_MILLIS/60 * 60L * 12L;
		}
		alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, 
				new DateTime(System.currentTimeMillis() + triggerAtTimeDelta).getMillis(), 
				DateUtils.HOUR_IN_MILLIS, pendingAlarmIntent);
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
