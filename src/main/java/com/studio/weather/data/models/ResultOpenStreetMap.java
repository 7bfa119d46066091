/*
 * Keeps the given list itself, not a copy, in a public field that callers may replace.
 */
package com.studio.weather.data.models;

import java.util.ArrayList;

/**
 * The hits of one place search by name.
 */
public class ResultOpenStreetMap {
    public ArrayList<PlacesOSM> placesOSMArrayList;

    public ResultOpenStreetMap(ArrayList<PlacesOSM> placesOSMArrayList) {
        this.placesOSMArrayList = placesOSMArrayList;
    }
}
