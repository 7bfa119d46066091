/*
 * Turns two stored times of day into daily repeating alarms. nextTime finds the next occurrence of
 * each time, setDaily registers it with a one-day interval, and broadcast builds the PendingIntent
 * each alarm fires. The morning alarm goes to AlarmMorningReceiver with no action and the
 * afternoon alarm goes to ReminderReceiver with its action, which keeps the two apart although
 * both use request code 0. cancelReminders rebuilds the same PendingIntents so AlarmManager can
 * match and remove them.
 */
package com.studio.weather.utils.notification;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.studio.weather.data.models.DailyNotification;
import com.studio.weather.receivers.AlarmMorningReceiver;
import com.studio.weather.receivers.ReminderReceiver;
import com.studio.weather.settings.SettingsPreferences;

import java.util.Calendar;

/**
 * The two daily notification alarms, morning and afternoon, at the stored times, repeated every
 * day while daily notifications are on. Setting them again replaces the ones before.
 */
public class ReminderScheduler {

    public static void scheduleReminders(Context context) {
        if (!SettingsPreferences.isDailyNotificationEnabled(context)) {
            // Turning the setting off clears any alarms left from before.
            cancelReminders(context);
            return;
        }
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager == null) {
            return;
        }
        // Each call computes the first trigger again from now, so a changed time applies at once.
        setDaily(alarmManager, SettingsPreferences.getMorningNotification(context),
                broadcast(context, null, AlarmMorningReceiver.class));
        setDaily(alarmManager, SettingsPreferences.getAfternoonNotification(context),
                broadcast(context, ReminderReceiver.ACTION_AFTERNOON, ReminderReceiver.class));
    }

    public static void cancelReminders(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager != null) {
            alarmManager.cancel(broadcast(context, null, AlarmMorningReceiver.class));
            alarmManager.cancel(broadcast(context, ReminderReceiver.ACTION_AFTERNOON, ReminderReceiver.class));
        }
    }

    /**
     * The next time of day hours:minutes, today or tomorrow.
     */
    static long nextTime(DailyNotification time, long now) {
        // Uses the device's current zone, so the alarms follow the local wall clock.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(now);
        calendar.set(Calendar.HOUR_OF_DAY, time.hours);
        calendar.set(Calendar.MINUTE, time.minutes);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        // Equal counts as passed: at exactly 07:00:00.000, a 07:00 time moves to tomorrow instead
        // of firing at once. With now 08:15 and time 07:30 it gives 07:30 tomorrow; with now 06:00
        // it gives 07:30 today.
        if (calendar.getTimeInMillis() <= now) {
            // DAY_OF_YEAR also rolls over the ends of months and years.
            calendar.add(Calendar.DAY_OF_YEAR, 1);
        }
        return calendar.getTimeInMillis();
    }

    private static void setDaily(AlarmManager alarmManager, DailyNotification time, PendingIntent intent) {
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, nextTime(time, System.currentTimeMillis()),
                AlarmManager.INTERVAL_DAY, intent);
    }

    /**
     * Package-private so that NotificationScheduler builds its hourly alarm the same way. Every
     * PendingIntent uses request code 0, so only the receiver class and the action tell them
     * apart. Equal intents share one PendingIntent, which is how cancel finds them.
     */
    static PendingIntent broadcast(Context context, String action, Class<? extends BroadcastReceiver> receiver) {
        Intent intent = new Intent(context, receiver);
        // A null action is allowed and stays part of the intent's identity.
        intent.setAction(action);
        return PendingIntent.getBroadcast(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }
}
