/*
 * Each method carries the addressId of the place that was asked for, so one listener can tell
 * which of several loads answered.
 */
package com.studio.weather.core.network;

/**
 * Result of AddressWeatherLoader: the forecast was saved for the place, or the load failed and
 * the weather saved before is kept.
 */
public interface WeatherLoadCallback {
    void onDataLoaded(String data, long addressId);

    void onDataFailed(String errorMessage, long addressId);
}
