/*
 * Serves the widget's daily list by filling in the two hooks of WidgetListFactory. It hands the
 * factory the daily paged set, so taps on this list turn only its own pages.
 */
package com.studio.weather.appwidgets.items;

import android.content.Intent;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.storevn.weather.pro.R;
import com.studio.weather.appwidgets.provider.WidgetStorage;
import com.studio.weather.data.models.weather.DataDay;
import com.studio.weather.data.models.weather.WeatherEntity;
import com.studio.weather.utils.DateFormatter;
import com.studio.weather.utils.TimeZoneUtils;
import com.studio.weather.utils.WeatherUtils;

/**
 * The widget's daily list: the day, the summary and the highest and lowest temperatures.
 */
public class WidgetDailyService extends RemoteViewsService {

    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        return new WidgetListFactory(getApplicationContext(), intent, WidgetStorage.dailyPagedWidgets) {
            @Override
            int getItemCount(WeatherEntity weather) {
                // A missing daily block or data list counts as zero days, and the factory then
                // builds no rows.
                return weather.getDaily() == null || weather.getDaily().getData() == null ? 0 : weather.getDaily().getData().size();
            }

            @Override
            void bindRow(RemoteViews row, WeatherEntity weather, int index) {
                DataDay day = weather.getDaily().getData().get(index);
                // Times are taken as epoch seconds, scaled to milliseconds and formatted in the
                // place's zone as the weekday and day of month.
                row.setTextViewText(R.id.tv_item_time, DateFormatter.format(day.getTime() * 1000L, TimeZoneUtils.getTimeZone(weather), "EEE dd"));
                row.setTextViewText(R.id.tv_item_summary, day.getSummary());
                // The highest comes first, then the lowest, each formatted by WeatherUtils and
                // joined by a slash.
                row.setTextViewText(R.id.tv_item_temperature, WeatherUtils.formatTemperature(context, day.getTemperatureMax())
                        + " / " + WeatherUtils.formatTemperature(context, day.getTemperatureMin()));
            }
        };
    }
}
