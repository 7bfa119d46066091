/*
 * Two public name strings and no coordinates; both stay null until set.
 */
package com.studio.weather.data.models;

/**
 * A place of the bundled place table (GeoPlaceUtils).
 */
public class GeoPlace {
    public String full_address_name;
    public String short_address_name;
}
