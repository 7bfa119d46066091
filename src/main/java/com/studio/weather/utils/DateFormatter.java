/*
 * Formats a moment for a given time zone.
 */
package com.studio.weather.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateFormatter {

    /**
     * The time in the given zone, e.g. "hh a" gives "03 PM".
     */
    public static String format(long millis, TimeZone timeZone, String pattern) {
        // A new formatter per call, as SimpleDateFormat is not thread-safe; the default locale
        // sets words like PM.
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.getDefault());
        format.setTimeZone(timeZone);
        return format.format(new Date(millis));
    }
}
