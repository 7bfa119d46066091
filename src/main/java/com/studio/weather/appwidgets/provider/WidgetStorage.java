/*
 * Keeps widget state in preferences: the place id for each widget id, a refreshing mark for each
 * place and one layout flag. It also holds two in-memory sets of pending page turns.
 */
package com.studio.weather.appwidgets.provider;

import android.content.Context;

import common.utils.PrefUtils;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * What each widget keeps: the place it shows, the refreshing mark of a place, and the layout
 * size flag. The sets hold the ids (as strings) of the widgets whose hourly or daily list asked
 * for its next page; the list factories take them out.
 */
public class WidgetStorage {

    /**
     * The synchronized wrappers make each add and remove atomic. The sets live only in static
     * memory, so pending turns vanish with the process.
     */
    public static final Set<String> hourlyPagedWidgets = Collections.synchronizedSet(new HashSet<String>());
    public static final Set<String> dailyPagedWidgets = Collections.synchronizedSet(new HashSet<String>());

    /**
     * 0 until the widget has shown a place.
     */
    public static long getAddressId(Context context, int appWidgetId) {
        // One key per widget id.
        return PrefUtils.getLong(context, "WIDGET_ADDRESS_ID_" + appWidgetId, 0);
    }

    public static void setAddressId(Context context, int appWidgetId, long addressId) {
        PrefUtils.putLong(context, "WIDGET_ADDRESS_ID_" + appWidgetId, addressId);
    }

    public static boolean isRefreshing(Context context, long addressId) {
        // -1 or a missing key means idle; any other value, the id of the widget that started it,
        // means refreshing. The mark is kept per place, so every widget showing that place sees
        // it.
        return PrefUtils.getInt(context, "WIDGET_REFRESHING_" + addressId, -1) != -1;
    }

    public static void setRefreshing(Context context, int appWidgetId, long addressId) {
        PrefUtils.putInt(context, "WIDGET_REFRESHING_" + addressId, appWidgetId);
    }

    public static void clearRefreshing(Context context, long addressId) {
        PrefUtils.putInt(context, "WIDGET_REFRESHING_" + addressId, -1);
    }

    public static void setExpandedLayout(Context context, boolean expanded) {
        PrefUtils.putBoolean(context, "WIDGET_EXPANDED_LAYOUT", expanded);
    }

    public static boolean isExpandedLayout(Context context) {
        // Expanded by default.
        return PrefUtils.getBoolean(context, "WIDGET_EXPANDED_LAYOUT", true);
    }
}
