package com.fenvetix.calendarapp.app.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Target of the repeating alarm that ScheduleAlarmService sets: each tick asks NotificationService
 * whether today's notification is due.
 */
public class NotificationServiceReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Intent serviceIntent = new Intent(context, NotificationService.class);
		// ACTION_PROCESS makes the service check whether today's notification is due.
		serviceIntent.putExtra(NotificationService.EXTRA_ACTION, NotificationService.ACTION_PROCESS);
		// The work goes to a service because onReceive runs on the main thread and must return
		// quickly.
		context.startService(serviceIntent);
	}
}
