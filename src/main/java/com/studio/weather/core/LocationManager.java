/*
 * Writes a hand-picked position into preferences as the saved GPS fix, when asked to.
 */
package com.studio.weather.core;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import common.utils.PrefUtils;

/**
 * Sets the device's current position by hand, as when a famous city is picked. With save, it is
 * kept as the saved fix LocationFetcher falls back on ("last_gps_location").
 */
public class LocationManager {
    private final Context context;

    public LocationManager(Context context) {
        this.context = context;
    }

    public void setCurrentLocation(double latitude, double longitude, boolean save) {
        // Without save the call changes nothing.
        if (save) {
            try {
                JSONObject fix = new JSONObject();
                fix.put("latitude", latitude);
                fix.put("longitude", longitude);
                // Kept as a JSON object with latitude and longitude keys, e.g.
                // {"latitude":48.85,"longitude":2.35}.
                PrefUtils.putString(context, "last_gps_location", fix.toString());
            } catch (JSONException e) {
                // JSONObject.put rejects NaN and infinite doubles, and then nothing is saved.
                e.printStackTrace();
            }
        }
    }
}
