/*
 * Has no constructor arguments or setters. lat and lon stay strings, so a caller must parse them,
 * and any field that is never filled reads as null.
 */
package com.studio.weather.data.models;

/**
 * One hit of the place search by name: its display name and its coordinates, as strings.
 */
public class PlacesOSM {
    private String display_name;
    private String lat;
    private String lon;

    public String getDisplay_name() {
        return display_name;
    }

    public String getLat() {
        return lat;
    }

    public String getLon() {
        return lon;
    }
}
