/*
 * Builds and posts the app's two kinds of notifications, each on its own channel: the persistent
 * current-weather one and the daily forecast one. Both go through builder, which creates the
 * channel on Android 8 and later and attaches a tap intent that opens the main activity with the
 * place's id. The ongoing notification uses one fixed id, so each call replaces the previous one.
 * Daily notifications use a tag plus the place's id, so each place has its own slot.
 */
package com.studio.weather.utils.app;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.storevn.weather.pro.R;
import com.studio.weather.data.models.Address;
import com.studio.weather.data.models.weather.Currently;
import com.studio.weather.data.models.weather.DataDay;
import com.studio.weather.data.models.weather.WeatherEntity;
import com.studio.weather.settings.SettingsPreferences;
import com.studio.weather.utils.WeatherUtils;

/**
 * The ongoing weather notification and the daily forecast notifications, with their channels.
 * Tapping one opens the app on its place ("address_id").
 */
public class NotificationUtils {
    /**
     * The channel ids also serve as the actions of the tap intents in builder.
     */
    private static final String ONGOING_CHANNEL_ID = "ongoing_notification";
    private static final String DAILY_CHANNEL_ID = "daily_notification";
    /**
     * Posting with a tag keeps daily notifications apart from the ongoing one, even when a place's
     * id equals its number.
     */
    private static final String DAILY_TAG = "daily_notification";
    /**
     * Fixed, so every show replaces the previous ongoing notification and
     * cancelOngoingNotification removes it.
     */
    private static final int ONGOING_NOTIFICATION_ID = 1100;

    public static void cancelOngoingNotification(Context context) {
        manager(context).cancel(ONGOING_NOTIFICATION_ID);
    }

    /**
     * The place with its temperature or its conditions, as set; while loading with nothing to show
     * yet, the loading text.
     */
    public static void showOngoingNotification(Context context, Address address, WeatherEntity weather, Currently currently, boolean loading) {
        // Without a place there is nothing to title or open, so nothing is posted or changed.
        if (address == null) {
            return;
        }
        String text;
        // Data wins over loading: once currently is present, its text shows and loading only adds
        // the subtext.
        if (currently == null) {
            text = context.getString(R.string.lbl_loading_weather_data);
        } else if ("conditions".equals(SettingsPreferences.getOngoingNotificationAppearance(context))) {
            text = currently.getSummary();
        } else {
            text = WeatherUtils.formatTemperature(context, currently.getTemperature());
        }
        NotificationCompat.Builder builder = builder(context, ONGOING_CHANNEL_ID, R.string.lbl_ongoing_notification,
                NotificationManager.IMPORTANCE_LOW, address)
                .setContentText(text)
                .setOngoing(true)
                .setOnlyAlertOnce(true);
        if (loading) {
            // Calling again with loading false rebuilds the notification without this subtext.
            builder.setSubText(context.getString(R.string.lbl_updating));
        }
        manager(context).notify(ONGOING_NOTIFICATION_ID, builder.build());
    }

    /**
     * Today's summary and its highest and lowest temperature; nothing without a stored forecast.
     */
    public static void showDailyNotification(Context context, Address address) {
        WeatherEntity weather = address.getWeatherEntity();
        // Nothing is posted when the forecast or its day list is missing.
        if (weather == null || weather.getDaily() == null || weather.getDaily().getData() == null) {
            return;
        }
        // Day times are in seconds, so now is converted from milliseconds.
        long now = System.currentTimeMillis() / 1000;
        for (DataDay day : weather.getDaily().getData()) {
            // Picks the first day in list order that is not yet over, taking each day to last 24
            // hours from its time. A day that started exactly 86400 s before now is skipped; one
            // that started a second later is shown. If no day qualifies, nothing is posted.
            if (day.getTime() + 24 * 3600 > now) {
                String text = day.getSummary() + " " + WeatherUtils.formatTemperature(context, day.getTemperatureMax())
                        + " / " + WeatherUtils.formatTemperature(context, day.getTemperatureMin());
                // The place's id is cast to int here and for the PendingIntent request code in
                // builder.
                manager(context).notify(DAILY_TAG, (int) address.getId(), builder(context, DAILY_CHANNEL_ID,
                        R.string.lbl_daily_notification, NotificationManager.IMPORTANCE_DEFAULT, address)
                        .setContentText(text)
                        .setAutoCancel(true)
                        .build());
                return;
            }
        }
    }

    private static NotificationCompat.Builder builder(Context context, String channelId, int channelName,
                                                      int importance, Address address) {
        // Channels exist only from API 26. Creating an id that already exists does not reset the
        // user's choices for that channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager(context).createNotificationChannel(
                    new NotificationChannel(channelId, context.getString(channelName), importance));
        }
        // With the channel id as the action, the ongoing and daily intents of the same place
        // differ, so their PendingIntents stay separate.
        Intent intent = new Intent(channelId);
        intent.setClassName(context, "com.studio.weather.ui.main.MainActivity");
        intent.putExtra("address_id", address.getId());
        // CLEAR_TOP closes any activities above an existing main activity instead of stacking
        // another on top.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(R.drawable.cloudy)
                .setContentTitle(address.getFormattedAddress())
                .setContentIntent(PendingIntent.getActivity(context, (int) address.getId(), intent,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
    }

    private static NotificationManager manager(Context context) {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }
}
