/*
 * Draws the weather widget. updateWidget picks the widget's place, falling back to the first
 * listed one, builds its views and then has both lists reload. createWeatherViews sets the clock
 * at the place's offset, the date, the place name and the current conditions. It also sets the
 * refresh icon state and the click, list and background bindings.
 */
package com.studio.weather.appwidgets.provider;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.view.View;
import android.widget.RemoteViews;

import com.storevn.weather.pro.R;
import com.studio.weather.core.AppDataManager;
import com.studio.weather.data.models.Address;
import com.studio.weather.data.models.weather.WeatherEntity;
import com.studio.weather.utils.TimeZoneFormatter;
import com.studio.weather.utils.WeatherUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

/**
 * The home-screen weather widget: the place, its time and date, the temperature and summary, and
 * the hourly and daily lists.
 */
public class WeatherWidgetProvider extends BaseWidgetProvider {

    @Override
    public int getLayoutId(Context context) {
        return R.layout.widget_weather;
    }

    @Override
    public int getRowCount() {
        return 4;
    }

    @Override
    public void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        List<Address> addresses = AppDataManager.getInstance().getRepository().getAllAddresses();
        RemoteViews remoteViews;
        // With no places at all the widget gets its empty layout.
        if (addresses.isEmpty()) {
            remoteViews = createEmptyViews(context, appWidgetId);
        } else {
            long addressId = WidgetStorage.getAddressId(context, appWidgetId);
            // 0 means no place was stored yet. The first listed place, which is the current
            // location when that is active, is chosen and kept.
            if (addressId == 0) {
                addressId = addresses.get(0).getId();
                WidgetStorage.setAddressId(context, appWidgetId, addressId);
            }
            Address address = AppDataManager.getInstance().getRepository().getAddress(addressId);
            // A stored id whose place is gone gives the transparent empty layout instead.
            remoteViews = address == null ? createTransparentEmptyViews(context, appWidgetId)
                    : createWeatherViews(context, appWidgetId, address);
        }
        appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
        // These calls make each list factory run onDataSetChanged, which reloads its rows and
        // applies any pending page turn.
        appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetId, R.id.widget_hourly_list);
        appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetId, R.id.widget_daily_list);
    }

    private RemoteViews createWeatherViews(Context context, int appWidgetId, Address address) {
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), getLayoutId(context));
        WeatherEntity weather = address.getWeatherEntity();
        long now = System.currentTimeMillis();
        // The device zone and its offset at this moment are the defaults when there is no
        // forecast.
        String timeZoneId = TimeZone.getDefault().getID();
        int offset = TimeZone.getDefault().getOffset(now);
        if (weather != null) {
            offset = getTimezoneOffset(address, weather);
            // The current location keeps the device's zone ID and other places take the
            // forecast's; in both cases the offset comes from getTimezoneOffset.
            if (weather.getTimezone() != null && !address.getIsCurrentAddress()) {
                timeZoneId = weather.getTimezone();
            }
        }
        SimpleDateFormat format = new SimpleDateFormat(timeFormat.equals("12h") ? "hh:mm a" : "HH:mm", Locale.getDefault());
        // SimpleTimeZone applies the offset as a fixed one with no daylight rules, so the clock
        // shows now plus that offset.
        format.setTimeZone(new SimpleTimeZone(offset, timeZoneId));
        remoteViews.setTextViewText(R.id.tv_widget_hour, format.format(new Date(now)));
        remoteViews.setTextViewText(R.id.tv_widget_date, TimeZoneFormatter.formatDate(context, timeZoneId));
        remoteViews.setTextViewText(R.id.tv_widget_address, address.getFormattedAddress());
        if (weather != null && weather.getCurrently() != null) {
            remoteViews.setTextViewText(R.id.tv_widget_temperature, WeatherUtils.formatTemperature(context, weather.getCurrently().getTemperature()));
            remoteViews.setTextViewText(R.id.tv_widget_summary, weather.getCurrently().getSummary());
        } else {
            remoteViews.setTextViewText(R.id.tv_widget_temperature, "--");
            remoteViews.setTextViewText(R.id.tv_widget_summary, "");
        }
        // The daily list shows only in the expanded layout, which is the default.
        remoteViews.setViewVisibility(R.id.widget_daily_list, WidgetStorage.isExpandedLayout(context) ? View.VISIBLE : View.GONE);
        boolean refreshing = WidgetStorage.isRefreshing(context, address.getId());
        // Exactly one of the plain and animated refresh icons is visible, following the place's
        // refreshing mark.
        remoteViews.setViewVisibility(R.id.iv_refresh_widget, refreshing ? View.GONE : View.VISIBLE);
        remoteViews.setViewVisibility(R.id.iv_refresh_widget_animation, refreshing ? View.VISIBLE : View.GONE);
        bindClickIntents(context, remoteViews, appWidgetId, address);
        bindRemoteAdapters(context, remoteViews, appWidgetId);
        setBackgroundBlur(context, remoteViews, appWidgetId, WidgetSettings.getBackgroundAlpha(context));
        return remoteViews;
    }
}
