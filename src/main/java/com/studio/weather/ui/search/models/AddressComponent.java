/*
 * Holds one place as the search screen lists it; the two insert methods build it by hand, each
 * replacing its whole part (geometry or component list) instead of adding to it.
 */
package com.studio.weather.ui.search.models;

import java.util.ArrayList;

/**
 * One search result as the search screen lists it: its name, its components (the last one is the
 * country) and its location.
 */
public class AddressComponent {
    public String formatted_address;
    public ArrayList<Components> address_components;
    public Geometry geometry;

    public void insertLocation(double lat, double lng) {
        geometry = new Geometry();
        geometry.location = new Location();
        geometry.location.lat = lat;
        geometry.location.lng = lng;
    }

    /**
     * With a single entry, the country is the whole list.
     */
    public void insertComponents(String countryName) {
        Components country = new Components();
        country.long_name = countryName;
        address_components = new ArrayList<>();
        address_components.add(country);
    }
}
