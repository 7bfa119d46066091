package com.studio.weather;

import android.content.Context;

import com.studio.weather.core.network.loader.AddressWeatherLoader;

import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.util.function.BooleanSupplier;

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

    /** Runs the main looper until done holds, for at most about 10 s. */
    public static void idleUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 2000 && !done.getAsBoolean(); i++) {
            Thread.sleep(5);
            ShadowLooper.idleMainLooper();
        }
    }
}
