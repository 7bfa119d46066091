/*
 * Reads and writes the widget options in preferences through PrefUtils, with one key per option.
 */
package com.studio.weather.appwidgets.provider;

import android.content.Context;

import common.utils.PrefUtils;

/**
 * The widget settings that WidgetSettingsActivity edits.
 */
public class WidgetSettings {

    /**
     * The background's opacity, 0 (clear) to 1 (solid), stored in percent.
     */
    public static float getBackgroundAlpha(Context context) {
        // Stored as an int percent with 50 as the default, so 50 gives 0.5f and 75 gives 0.75f;
        // the float divisor keeps the fraction.
        return PrefUtils.getInt(context, "WIDGET_BACKGROUND_ALPHA", 50) / 100f;
    }

    public static void setBackgroundAlpha(Context context, int percent) {
        // Stored as given, so callers keep it within 0 to 100 for the alpha to stay within 0 to 1.
        PrefUtils.putInt(context, "WIDGET_BACKGROUND_ALPHA", percent);
    }

    public static boolean isSettingsButtonVisible(Context context) {
        // The settings button and the calendar and alarm shortcuts are all on until turned off.
        return PrefUtils.getBoolean(context, "WIDGET_SETTINGS_BUTTON", true);
    }

    public static void setSettingsButtonVisible(Context context, boolean visible) {
        PrefUtils.putBoolean(context, "WIDGET_SETTINGS_BUTTON", visible);
    }

    public static boolean isOpenCalendarEnabled(Context context) {
        return PrefUtils.getBoolean(context, "WIDGET_OPEN_CALENDAR", true);
    }

    public static void setOpenCalendarEnabled(Context context, boolean enabled) {
        PrefUtils.putBoolean(context, "WIDGET_OPEN_CALENDAR", enabled);
    }

    public static boolean isOpenAlarmEnabled(Context context) {
        return PrefUtils.getBoolean(context, "WIDGET_OPEN_ALARM", true);
    }

    public static void setOpenAlarmEnabled(Context context, boolean enabled) {
        PrefUtils.putBoolean(context, "WIDGET_OPEN_ALARM", enabled);
    }
}
