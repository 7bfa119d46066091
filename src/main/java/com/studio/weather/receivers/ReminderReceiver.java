/*
 * Dispatches two alarm broadcasts by action string. One starts the daily notification job; the
 * other starts the weather refresh, the optional alert services and the ongoing notification
 * update. Any other action is ignored.
 */
package com.studio.weather.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.core.content.ContextCompat;

import com.studio.weather.services.RainSnowReminderService;
import com.studio.weather.services.SevereAlertsService;
import com.studio.weather.services.UpdateDataService;
import com.studio.weather.services.notifications.daily.DailyNotificationService;
import com.studio.weather.settings.SettingsPreferences;
import com.studio.weather.utils.notification.NotificationScheduler;

/**
 * The afternoon daily-notification alarm, and the hourly weather check: the stored places' weather
 * refresh, severe alerts and the rain or snow reminder while their settings are on, and the ongoing
 * notification's refresh.
 */
public class ReminderReceiver extends BroadcastReceiver {
    /**
     * onReceive acts only on intents whose action equals one of these strings; anything else falls
     * through both branches.
     */
    public static final String ACTION_AFTERNOON = "com.storevn.weather.pro.AFTERNOON_NOTIFICATION";
    public static final String ACTION_WEATHER_CHECK = "com.storevn.weather.pro.WEATHER_CHECK";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (ACTION_AFTERNOON.equals(intent.getAction())) {
            // An empty intent is enough, because DailyNotificationService picks morning or
            // afternoon from the clock itself; this alarm firing before noon would post the
            // morning slot.
            DailyNotificationService.start(context, new Intent());
        } else if (ACTION_WEATHER_CHECK.equals(intent.getAction())) {
            // Started as a foreground service so it may run while the app is in the background; by
            // platform rule the service must then call startForeground promptly.
            ContextCompat.startForegroundService(context, new Intent(context, UpdateDataService.class));
            // Each optional check reads its setting when the broadcast arrives, so switching a
            // setting off takes effect at the next check without rescheduling anything.
            if (SettingsPreferences.isSevereAlertsEnabled(context)) {
                SevereAlertsService.startSevereAlerts(context, new Intent());
            }
            if (SettingsPreferences.isRainSnowAlarmEnabled(context)) {
                RainSnowReminderService.startReminder(context, new Intent());
            }
            // Runs right after the services are started, not after they finish, so it works from
            // whatever data is stored at this moment.
            NotificationScheduler.updateNotification(context);
        }
    }
}
