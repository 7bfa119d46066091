/*
 * The kinds of event an AddressEvent can carry in its type field.
 */
package com.studio.weather.core.events;

public enum AddressEventType {
    ADDRESS_LIST_CHANGED,
    CURRENT_LOCATION_ENABLE,
    INTERSTITIAL_LOADING,
    WEATHER_NEWS_STATUS_CHANGED
}
