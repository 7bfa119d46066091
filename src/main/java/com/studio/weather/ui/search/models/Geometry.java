/*
 * Wraps the location of one search result, as AddressComponent fills it.
 */
package com.studio.weather.ui.search.models;

public class Geometry {
    public Location location;
}
