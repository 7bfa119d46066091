/*
 * Serves the widget's hourly list through WidgetListFactory with the hourly paged set, so page
 * turns of this list stay apart from those of the daily one.
 */
package com.studio.weather.appwidgets.items;

import android.content.Intent;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.storevn.weather.pro.R;
import com.studio.weather.appwidgets.provider.WidgetStorage;
import com.studio.weather.data.models.weather.DataHour;
import com.studio.weather.data.models.weather.WeatherEntity;
import com.studio.weather.settings.SettingsPreferences;
import com.studio.weather.utils.DateFormatter;
import com.studio.weather.utils.TimeZoneUtils;
import com.studio.weather.utils.WeatherUtils;

/**
 * The widget's hourly list: the hour at the place, the summary and the temperature.
 */
public class WidgetHourlyService extends RemoteViewsService {

    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        return new WidgetListFactory(getApplicationContext(), intent, WidgetStorage.hourlyPagedWidgets) {
            @Override
            int getItemCount(WeatherEntity weather) {
                // No hourly block or data list means zero items, so no rows are built.
                return weather.getHourly() == null || weather.getHourly().getData() == null ? 0 : weather.getHourly().getData().size();
            }

            @Override
            void bindRow(RemoteViews row, WeatherEntity weather, int index) {
                DataHour hour = weather.getHourly().getData().get(index);
                // The 12-hour pattern shows the hour and the AM/PM marker only; the 24-hour one
                // shows hours and minutes.
                String pattern = SettingsPreferences.isTimeFormat12h(context) ? "hh a" : "HH:mm";
                // Epoch seconds become milliseconds and are shown in the place's zone, not the
                // device's.
                row.setTextViewText(R.id.tv_item_time, DateFormatter.format(hour.getTime() * 1000L, TimeZoneUtils.getTimeZone(weather), pattern));
                row.setTextViewText(R.id.tv_item_summary, hour.getSummary());
                // One temperature per hour, formatted by WeatherUtils.
                row.setTextViewText(R.id.tv_item_temperature, WeatherUtils.formatTemperature(context, hour.getTemperature()));
            }
        };
    }
}
