/*
 * A mutable row model: display name, id string, coordinates and a selection flag, all public and
 * written directly.
 */
package com.studio.weather.ui.dailynotification.model;

/**
 * A stored place as a row of a place picker. The id is the place's id as a string; selected is
 * toggled in place by the picker.
 */
public class LocationItem {
    public String name;
    public String id;
    public double latitude;
    public double longitude;
    /**
     * Changed in place by LocationAdapter when the row's checkbox is clicked.
     */
    public boolean selected;

    public LocationItem(String name, String id, double latitude, double longitude, boolean selected) {
        this.name = name;
        this.id = id;
        this.latitude = latitude;
        this.longitude = longitude;
        this.selected = selected;
    }
}
