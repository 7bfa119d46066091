/*
 * A latitude and longitude pair, set by AddressComponent.insertLocation.
 */
package com.studio.weather.ui.search.models;

public class Location {
    public double lat;
    public double lng;
}
