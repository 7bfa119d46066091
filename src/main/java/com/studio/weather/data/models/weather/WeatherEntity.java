/*
 * Gson fills the service fields. The transient id, addressId and updated are skipped by parsing
 * and must be set through the setters. AddressWeatherLoader counts a reply as a forecast only when
 * currently is not null.
 */
package com.studio.weather.data.models.weather;

import java.util.List;

/**
 * One place's forecast as the weather service sends it (Dark Sky form), plus the store's id, the
 * place id and the time it was saved. offset is the place's UTC offset in hours, timezone its IANA
 * id; times in the parts are epoch seconds.
 */
public class WeatherEntity {
    private transient long id;
    private transient long addressId;
    private transient long updated;
    private String timezone;
    /**
     * Measured in hours, not seconds: a place at UTC+5:30 has offset 5.5.
     */
    private double offset;
    private Currently currently;
    private Hourly hourly;
    private Daily daily;
    /**
     * Null when the reply carries no alerts.
     */
    private List<Alert> alerts;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getAddressId() {
        return addressId;
    }

    public void setAddressId(long addressId) {
        this.addressId = addressId;
    }

    public long getUpdated() {
        return updated;
    }

    public void setUpdated(long updated) {
        this.updated = updated;
    }

    public String getTimezone() {
        return timezone;
    }

    public double getOffset() {
        return offset;
    }

    public Currently getCurrently() {
        return currently;
    }

    public Hourly getHourly() {
        return hourly;
    }

    public Daily getDaily() {
        return daily;
    }

    public List<Alert> getAlerts() {
        return alerts;
    }
}
