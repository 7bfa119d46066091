package com.studio.weather.utils.notification;

import android.content.Context;
import android.content.Intent;

import com.studio.weather.services.CheckLockScreenStateService;
import com.studio.weather.services.OngoingNotificationService;
import com.studio.weather.settings.SettingsPreferences;
import com.studio.weather.support.WeatherNewsUtils;
import com.studio.weather.utils.app.NotificationUtils;

/**
 * Starts what runs in the background from the stored settings: the ongoing notification, the daily
 * notification alarms, and the screen receiver of the lock screen and the morning news.
 */
public class NotificationScheduler {

    public static void schedule(Context context) {
        updateNotification(context);
        ReminderScheduler.scheduleReminders(context);
        if (SettingsPreferences.isLockScreenEnabled(context) || WeatherNewsUtils.isNewsEnabled(context)) {
            context.startService(new Intent(context, CheckLockScreenStateService.class));
        }
    }

    /**
     * Removes the ongoing notification (its switch was turned off).
     */
    public static void cancel(Context context) {
        NotificationUtils.cancelOngoingNotification(context);
    }

    /**
     * Redraws the ongoing notification with fresh weather, when it is on.
     */
    public static void updateNotification(Context context) {
        if (SettingsPreferences.isOngoingNotificationEnabled(context)) {
            OngoingNotificationService.start(context);
        }
    }
}
