/*
 * A plain bean with LocalCity's fields plus setters, so a cached hit can be filled field by field.
 */
package com.studio.weather.data.models.location;

/**
 * One cached hit of a remote place search.
 */
public class SearchAddressEntity {
    private String address_name;
    private String country_name;
    private double latitude;
    private double longitude;

    public String getAddress_name() {
        return address_name;
    }

    public void setAddress_name(String address_name) {
        this.address_name = address_name;
    }

    public String getCountry_name() {
        return country_name;
    }

    public void setCountry_name(String country_name) {
        this.country_name = country_name;
    }

    /**
     * Coordinates default to 0.0 until set, so an unfilled entry points at latitude 0, longitude
     * 0.
     */
    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }
}
