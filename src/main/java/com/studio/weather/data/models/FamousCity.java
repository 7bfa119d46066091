/*
 * Adds a city name and a fixed selected flag to a LocalCity; the address name, country and
 * position go to the parent.
 */
package com.studio.weather.data.models;

/**
 * A city of the bundled famous-city list, shown as a chip on the search screen; selected when it
 * is already stored.
 */
public class FamousCity extends LocalCity {
    private String city_name;
    private boolean selected;

    /**
     * The arguments start with the city name, unlike LocalCity, whose first argument is the
     * address name.
     */
    public FamousCity(String city_name, String address_name, String country_name, double latitude,
                      double longitude, boolean selected) {
        super(address_name, country_name, latitude, longitude);
        this.city_name = city_name;
        this.selected = selected;
    }

    public String getCity_name() {
        return city_name;
    }

    public boolean getSelected() {
        return selected;
    }
}
