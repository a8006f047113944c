/*
 * Holds the string keys and values shared by the notification tracking code: intent extra names,
 * the delete broadcast action, notification type labels, and the event names, data keys and
 * interaction labels passed to the tracking helper.
 */
package com.fenvetix.app.notification;

public class NotificationConstants {
    public static final String EXTRA_FROM_NOTIFICATION = "EXTRA_FROM_NOTIFICATION";
    public static final String EXTRA_SEND_ACTION_IN_DELETE = "EXTRA_SEND_ACTION_IN_DELETE";
    public static final String DELETE_ACTION = "com.fenvetix.app.notification.DELETE";

    public static final String TYPE_WEEKLY = "Weekly Development";
    public static final String TYPE_LULLABY = "Lullaby";

    /**
     * Used both as the key in the tracking data and as the intent extra name that carries the
     * notification type.
     */
    public static final String LOCAL_NOTIFICATION_TYPE = "messageName";
    public static final String LOCAL_NOTIFICATION_SETUP_EVENT = "pushSent";

    public static final String LOCAL_NOTIFICATION_INTERACTION_TYPE = "interactionType";
    public static final String LOCAL_NOTIFICATION_INTERACTION_EVENT = "pushInteraction";

    public static final String LOCAL_NOTIFICATION_INTERACTION_CLICK = "Click";
    public static final String LOCAL_NOTIFICATION_INTERACTION_DELETE = "Cancel";

}
