/*
 * Restarts alarm scheduling after the device finishes booting.
 */
package com.fenvetix.calendarapp.app.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class ScheduleAlarmServiceReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// check for a boot
		Log.d("BaseApplication", ScheduleAlarmServiceReceiver.class.getSimpleName() + " onReceive()");
		// Only the boot-completed broadcast starts ScheduleAlarmService. It sets EXTRA_BOOT so
		// that the first alarm fires after 15 minutes instead of 12 hours.
		if(null != intent && intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {
			Intent scheduleAlarmServiceIntent = new Intent(context, ScheduleAlarmService.class);
			scheduleAlarmServiceIntent.putExtra(ScheduleAlarmService.EXTRA_BOOT, true);
			context.startService(scheduleAlarmServiceIntent);
		}
	}
}
