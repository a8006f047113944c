/*
 * Records notification events through the TrackingHelper singleton: a setup event for a given
 * type, and an interaction event tagged Click or Cancel. The intent-based entry points first
 * compare against the application's notification click action, then read the type from the intent
 * extras. Every interaction path ends in one private method that builds the event data.
 */
package com.fenvetix.app.notification;

import android.content.Intent;

import com.fenvetix.calendarapp.app.CalendarApp;
import com.fenvetix.calendarapp.app.TrackingHelper;

import java.util.HashMap;
import java.util.Map;

public class NotificationUtil {

    public static void trackNotificationSetup(String notificationType){
        Map<String, String> data = new HashMap<>();
        data.put(NotificationConstants.LOCAL_NOTIFICATION_TYPE, notificationType);
        TrackingHelper.getInstance().trackEvent(NotificationConstants.LOCAL_NOTIFICATION_SETUP_EVENT, data, null);
    }

    /**
     * Returns true and records a click only when the intent's action equals the application's
     * notification click action.
     */
    public static boolean trackIfNotification(CalendarApp application, Intent intent) {
        boolean fromNotification = false;
        if (application.getNotificationClickAction().equals(intent.getAction())) {
            trackNotificationEntry(intent);
            fromNotification = true;
        }
        return fromNotification;
    }

    public static void trackDeleteNotification(CalendarApp context, Intent intent) {
        // The delete intent carries the click action in an extra. A Cancel event is sent only when
        // that extra matches the application's click action.
        if(context.getNotificationClickAction().equals(intent.getStringExtra(NotificationConstants.EXTRA_SEND_ACTION_IN_DELETE))){
            trackDeleteNotification(intent.getStringExtra(NotificationConstants.LOCAL_NOTIFICATION_TYPE));
        }
    }

    public static void trackDeleteNotification(String type){
        trackAction(type, NotificationConstants.LOCAL_NOTIFICATION_INTERACTION_DELETE);
    }

    public static void trackNotificationEntry(Intent intent) {
        trackAction(intent.getStringExtra(NotificationConstants.LOCAL_NOTIFICATION_TYPE), NotificationConstants.LOCAL_NOTIFICATION_INTERACTION_CLICK);
    }

    public static void trackNotificationEntry(String type) {
        trackAction(type, NotificationConstants.LOCAL_NOTIFICATION_INTERACTION_CLICK);
    }

    /**
     * With a null type the event is still sent, but with empty data. Otherwise, for example, type
     * "Lullaby" with Click gives interactionType "Lullaby | Click".
     */
    private static void trackAction(String messageName, String interactionType){
        Map<String, String> data = new HashMap<>();
        if(messageName != null) {
            data.put(NotificationConstants.LOCAL_NOTIFICATION_TYPE, messageName);
            data.put(NotificationConstants.LOCAL_NOTIFICATION_INTERACTION_TYPE, messageName + " | " + interactionType);
        }
        TrackingHelper.getInstance().trackEvent(NotificationConstants.LOCAL_NOTIFICATION_INTERACTION_EVENT, data, null);
    }

}
