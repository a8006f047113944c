/*
 * Broadcast receiver that passes each received intent to the delete tracking in NotificationUtil,
 * casting the application context to CalendarApp.
 */
package com.fenvetix.app.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.fenvetix.calendarapp.app.CalendarApp;

public class NotificationDeleteReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        NotificationUtil.trackDeleteNotification((CalendarApp)context.getApplicationContext(), intent);
    }
}
