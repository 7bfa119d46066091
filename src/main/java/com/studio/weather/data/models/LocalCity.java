/*
 * Immutable once built, since there are no setters; the fields are protected only so that
 * FamousCity can share them.
 */
package com.studio.weather.data.models;

/**
 * A city of the bundled local-city list (assets/cities.txt).
 */
public class LocalCity {
    protected String address_name;
    protected String country_name;
    protected double latitude;
    protected double longitude;

    /**
     * Values are stored as given, with no range check on latitude or longitude.
     */
    public LocalCity(String address_name, String country_name, double latitude, double longitude) {
        this.address_name = address_name;
        this.country_name = country_name;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public String getAddress_name() {
        return address_name;
    }

    public String getCountry_name() {
        return country_name;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
