/*
 * Brings background work in line with the stored settings. It refreshes the ongoing notification
 * through its service, sets or clears the daily alarms through ReminderScheduler, starts the
 * screen-state service when needed, and sets an hourly repeating alarm for ReminderReceiver. It
 * keeps no state of its own. Calling schedule again replaces the alarms, because it builds
 * matching PendingIntents each time.
 */
package com.studio.weather.utils.notification;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;

import com.studio.weather.receivers.ReminderReceiver;
import com.studio.weather.services.CheckLockScreenStateService;
import com.studio.weather.services.OngoingNotificationService;
import com.studio.weather.settings.SettingsPreferences;
import com.studio.weather.support.WeatherNewsUtils;
import com.studio.weather.utils.app.NotificationUtils;

/**
 * Starts what runs in the background from the stored settings: the ongoing notification, the daily
 * notification alarms, the screen receiver of the lock screen and the morning news, and the hourly
 * check of severe alerts and rain or snow (ReminderReceiver, which reads their settings each time).
 */
public class NotificationScheduler {

    public static void schedule(Context context) {
        updateNotification(context);
        ReminderScheduler.scheduleReminders(context);
        // One service serves both features, so it starts when either one is on. It is not stopped
        // here when both are off.
        if (SettingsPreferences.isLockScreenEnabled(context) || WeatherNewsUtils.isNewsEnabled(context)) {
            context.startService(new Intent(context, CheckLockScreenStateService.class));
        }
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager != null) {
            // The hourly check is set on every call, whatever the settings are. An inexact
            // repeating alarm lets the system batch it; the first run comes about an hour from
            // now.
            alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP,
                    System.currentTimeMillis() + AlarmManager.INTERVAL_HOUR, AlarmManager.INTERVAL_HOUR,
                    ReminderScheduler.broadcast(context, ReminderReceiver.ACTION_WEATHER_CHECK, ReminderReceiver.class));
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
        // When the setting is off, nothing is removed here; cancel does that.
        if (SettingsPreferences.isOngoingNotificationEnabled(context)) {
            OngoingNotificationService.start(context);
        }
    }
}
