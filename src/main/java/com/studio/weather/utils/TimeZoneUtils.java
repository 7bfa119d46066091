/*
 * Turns a weather entity's zone data into a TimeZone, preferring the named zone and falling back
 * to a fixed offset.
 */
package com.studio.weather.utils;

import com.studio.weather.data.models.weather.WeatherEntity;

import java.util.SimpleTimeZone;
import java.util.TimeZone;

public class TimeZoneUtils {

    /**
     * The place's zone: its IANA id when known, else its UTC offset.
     */
    public static TimeZone getTimeZone(WeatherEntity weatherEntity) {
        String id = weatherEntity.getTimezone();
        // getTimeZone returns GMT for unknown ids, so comparing the returned id rejects those ids
        // instead of quietly using GMT.
        if (id != null && TimeZone.getTimeZone(id).getID().equals(id)) {
            return TimeZone.getTimeZone(id);
        }
        // The offset is in hours: 5.5 gives 19800000 ms. This zone has no daylight saving.
        return new SimpleTimeZone((int) Math.round(weatherEntity.getOffset() * 3600000), "GMT");
    }
}
