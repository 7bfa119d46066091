/*
 * Read-only and filled only by Gson, so absent values stay 0 or null.
 */
package com.studio.weather.data.models.weather;

/**
 * One day of the daily forecast. The day's start in epoch seconds, temperatures in degrees
 * Celsius, the rest as in Currently.
 */
public class DataDay {
    /**
     * Epoch seconds, so 1500000000 here is 1500000000000 in the milliseconds that java.util.Date
     * expects.
     */
    private long time;
    private String summary;
    private double precipProbability;
    private String precipType;
    private double temperatureMin;
    private double temperatureMax;

    public long getTime() {
        return time;
    }

    public String getSummary() {
        return summary;
    }

    public double getPrecipProbability() {
        return precipProbability;
    }

    public String getPrecipType() {
        return precipType;
    }

    public double getTemperatureMin() {
        return temperatureMin;
    }

    public double getTemperatureMax() {
        return temperatureMax;
    }
}
