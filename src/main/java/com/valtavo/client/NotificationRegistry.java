/*
 * Static registry shared across the process, holding one notification factory and one on/off flag.
 * Each setter replaces the value and each getter reads it back.
 */
package com.valtavo.client;

/**
 * Holds the {@link NotificationFactory} and the notifications flag
 */
public class NotificationRegistry {

    private static NotificationFactory notificationProvider;

    /**
     * Starts false, so notifications stay off until setNotificationsEnabled(true) is called; the
     * provider likewise stays null until set.
     */
    private static boolean notificationsEnabled;

    public static void setNotificationProvider(NotificationFactory notificationFactory) {
        notificationProvider = notificationFactory;
    }

    public static NotificationFactory getNotificationProvider() {
        return notificationProvider;
    }

    public static void setNotificationsEnabled(boolean enabled) {
        notificationsEnabled = enabled;
    }

    public static boolean isNotificationsEnabled() {
        return notificationsEnabled;
    }
}
