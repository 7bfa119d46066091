/*
 * Finds the placed widgets of each provider named in PROVIDERS and redraws them by sending that
 * provider the standard update broadcast with their ids. refreshWidget does the same for one id
 * after checking that it belongs to a provider.
 */
package com.studio.weather.appwidgets.provider;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

/**
 * Finds the placed widgets of every concrete provider and has them redrawn, through the update
 * broadcast the launcher sends.
 */
public class WidgetServiceController {

    /**
     * The concrete providers, as the manifest registers them.
     */
    public static final String[] PROVIDERS = {"com.studio.weather.appwidgets.provider.WeatherWidgetProvider"};

    static int[] getWidgetIds(Context context, String provider) {
        int[] ids = AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context, provider));
        // A null answer becomes an empty array, so callers can loop over it and read its length.
        return ids == null ? new int[0] : ids;
    }

    public static boolean hasAnyWidget(Context context) {
        for (String provider : PROVIDERS) {
            if (getWidgetIds(context, provider).length > 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Redraws every placed widget.
     */
    public static void updateWidgets(Context context) {
        for (String provider : PROVIDERS) {
            update(context, provider, getWidgetIds(context, provider));
        }
    }

    /**
     * Redraws the one widget with this id.
     */
    public static void refreshWidget(Context context, int appWidgetId) {
        for (String provider : PROVIDERS) {
            for (int id : getWidgetIds(context, provider)) {
                // An id that no provider owns sends nothing; one that matches sends a broadcast to
                // its own provider only.
                if (id == appWidgetId) {
                    update(context, provider, new int[]{appWidgetId});
                }
            }
        }
    }

    private static void update(Context context, String provider, int[] ids) {
        // No broadcast is sent when there are no ids.
        if (ids.length > 0) {
            Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            // The explicit component delivers the update to this provider alone.
            intent.setComponent(new ComponentName(context, provider));
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
            context.sendBroadcast(intent);
        }
    }
}
