/*
 * Formats the current date in a given zone id with the weekday, the month name and the day, in the
 * order and form the context's locale prefers.
 */
package com.studio.weather.utils;

import android.content.Context;
import android.text.format.DateFormat;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Today's date in a time zone, in the app's language.
 */
public class TimeZoneFormatter {

    public static String formatDate(Context context, String timeZoneId) {
        Locale locale = context.getResources().getConfiguration().locale;
        // The skeleton only lists the fields; the platform picks their order and separators for
        // the locale.
        SimpleDateFormat format = new SimpleDateFormat(DateFormat.getBestDateTimePattern(locale, "EEEEMMMMd"), locale);
        // An id that Java does not recognize gives GMT, as TimeZone.getTimeZone does for unknown
        // ids.
        format.setTimeZone(TimeZone.getTimeZone(timeZoneId));
        return format.format(new Date());
    }
}
