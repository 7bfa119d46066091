/*
 * Plain bean with no checks. The four-argument constructor sets name, country and position, and
 * leaves id at 0, isCurrentAddress false, isActive true and weatherEntity null until the setters
 * fill them.
 */
package com.studio.weather.data.models;

import com.studio.weather.data.models.weather.WeatherEntity;

/**
 * A stored place. The current-location place has isCurrentAddress set; it is listed only while
 * isActive. The weather is the place's last saved forecast, or null.
 */
public class Address {
    /**
     * Stays zero until setId is called; LocationLookupTask reports the id of the place read back
     * from the store, not of a freshly built one.
     */
    private long id;
    private String formattedAddress;
    private String countryName;
    private double latitude;
    private double longitude;
    private boolean isCurrentAddress;
    /**
     * Starts true, so a place stays active unless setIsActive(false) is called.
     */
    private boolean isActive = true;
    private WeatherEntity weatherEntity;

    public Address() {
    }

    public Address(String formattedAddress, String countryName, double latitude, double longitude) {
        this.formattedAddress = formattedAddress;
        this.countryName = countryName;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getFormattedAddress() {
        return formattedAddress;
    }

    public String getCountryName() {
        return countryName;
    }

    public double getLatitude() {
        return latitude;
    }

    /**
     * Name and country have no setters, but the position can be changed after construction.
     */
    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public boolean getIsCurrentAddress() {
        return isCurrentAddress;
    }

    public void setIsCurrentAddress(boolean isCurrentAddress) {
        this.isCurrentAddress = isCurrentAddress;
    }

    public boolean getIsActive() {
        return isActive;
    }

    public void setIsActive(boolean isActive) {
        this.isActive = isActive;
    }

    public WeatherEntity getWeatherEntity() {
        return weatherEntity;
    }

    public void setWeatherEntity(WeatherEntity weatherEntity) {
        this.weatherEntity = weatherEntity;
    }
}
