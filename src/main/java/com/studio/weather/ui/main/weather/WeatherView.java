/*
 * Requests a weather page makes to the screen that hosts it: opening details, the drawer or the
 * place list, reloading, and detecting the current location.
 */
package com.studio.weather.ui.main.weather;

/**
 * What a weather page asks of the screen that shows it.
 */
public interface WeatherView {
    void openDailyDetails(long addressId);

    void openHourlyDetails(long addressId);

    void openHourlyDetailsAtTime(long addressId, long time);

    void openDrawer();

    void reloadCurrentPage();

    void detectCurrentLocation();

    void openMyLocations();
}
