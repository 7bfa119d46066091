/*
 * Starts a WeatherStandIn server and stores its base URL under AddressWeatherLoader's
 * PREF_BASE_URL key, returning the server so the test can stop it.
 */
package com.studio.weather;

import android.content.Context;

import com.studio.weather.core.network.loader.AddressWeatherLoader;

import java.io.IOException;

import common.utils.PrefUtils;
import standins.WeatherStandIn;

/**
 * Starts the stand-ins for a test and points the app's settings at them.
 */
public final class StandIns {

    public static WeatherStandIn weather(Context context) throws IOException {
        WeatherStandIn standIn = WeatherStandIn.start();
        PrefUtils.putString(context, AddressWeatherLoader.PREF_BASE_URL, standIn.baseUrl());
        return standIn;
    }
}
