package com.studio.weather.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.studio.weather.services.notifications.daily.DailyNotificationService;

/**
 * The afternoon daily-notification alarm.
 */
public class ReminderReceiver extends BroadcastReceiver {
    public static final String ACTION_AFTERNOON = "com.storevn.weather.pro.AFTERNOON_NOTIFICATION";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (ACTION_AFTERNOON.equals(intent.getAction())) {
            DailyNotificationService.start(context, new Intent());
        }
    }
}
