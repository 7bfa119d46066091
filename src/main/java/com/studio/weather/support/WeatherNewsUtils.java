/*
 * Preference-backed rules for a morning weather news item and a tip shown with it, plus
 * registration for screen-state broadcasts. shouldShowNews allows the news once per calendar day
 * during hours 5 to 9, and markNewsShownToday records that day. The tip counter raised by
 * incrementNewsTipCount hides the tip after its tenth increment. setNewsEnabled stores the switch
 * and posts an EventBus event so listeners can react.
 */
package com.studio.weather.support;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import common.utils.PrefUtils;

import com.studio.weather.core.events.AddressEventType;
import com.studio.weather.receivers.ScreenStateReceiver;

import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

public class WeatherNewsUtils {

    /**
     * True for counts 0 to 9, so the tip stops after incrementNewsTipCount has run 10 times.
     */
    public static boolean shouldShowNewsTip(Context context) {
        int count = PrefUtils.getInt(context, "com.storevn.weather.proCOUNT_TURN_OFF_DESCRIPTION", 0);
        return count < 10;
    }

    /**
     * An unset switch counts as on here. Hours 5 through 9 qualify, so 09:59 passes and 10:00
     * doesn't, and the stored date must differ from today's.
     */
    public static boolean shouldShowNews(Context context) {

        if (PrefUtils.getBoolean(context, "com.storevn.weather.proSHOW_WEATHER_NEWS_ENABLE", true)) {

            int hourOfDay = Integer.parseInt(formatDate(System.currentTimeMillis(), "HH"));
            if (hourOfDay >= 5 && hourOfDay <= 9) {
                // Compared as plain strings, so it must use the same "dd/MM/yyyy" pattern as
                // markNewsShownToday.
                String dateTimeLastTime = PrefUtils.getString(context, "com.storevn.weather.proFLAG_SHOW_WEATHER_NEWS", "");
                return !dateTimeLastTime.equals(formatDate(System.currentTimeMillis(), "dd/MM/yyyy"));
            }
            return false;
        }
        return false;
    }

    /**
     * Prints the time in the default time zone; "HH" gives 00 to 23, which parseInt turns into 0
     * to 23.
     */
    private static String formatDate(long time, String pattern) {
        DateTimeFormatter formatter
                = DateTimeFormat.forPattern(pattern);
        formatter.withLocale(Locale.ENGLISH);
        return formatter.print(time);
    }

    /**
     * Reads the same flag as shouldShowNews, but an unset value reads as false.
     */
    public static boolean isNewsEnabled(Context context) {
        return PrefUtils.getBoolean(context, "com.storevn.weather.proSHOW_WEATHER_NEWS_ENABLE", false);
    }

    /**
     * USER_UNLOCKED is added only on API 24 and above, and each call registers a new receiver
     * instance.
     */
    public static void registerScreenReceiver(Context context) {
        try {
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_SCREEN_OFF);
            filter.addAction(Intent.ACTION_SCREEN_ON);
            filter.addAction(Intent.ACTION_USER_PRESENT);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                filter.addAction("android.intent.action.USER_UNLOCKED");
            }
            BroadcastReceiver receiver = new ScreenStateReceiver();
            context.registerReceiver(receiver, filter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void incrementNewsTipCount(Context context) {
        int count = PrefUtils.getInt(context, "com.storevn.weather.proCOUNT_TURN_OFF_DESCRIPTION", 0);
        PrefUtils.putInt(context, "com.storevn.weather.proCOUNT_TURN_OFF_DESCRIPTION", count + 1);
    }

    public static void markNewsShownToday(Context context) {
        String date = formatDate(System.currentTimeMillis(), "dd/MM/yyyy");
        PrefUtils.putString(context, "com.storevn.weather.proFLAG_SHOW_WEATHER_NEWS", date);
    }

    /**
     * Listeners receive WEATHER_NEWS_STATUS_CHANGED only after the new value is stored, so they
     * read the updated flag.
     */
    public static void setNewsEnabled(Context context, boolean isEnable) {
        PrefUtils.putBoolean(context, "com.storevn.weather.proSHOW_WEATHER_NEWS_ENABLE", isEnable);
        EventBus.getDefault().post(AddressEventType.WEATHER_NEWS_STATUS_CHANGED);
    }

}
