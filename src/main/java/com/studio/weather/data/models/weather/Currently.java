/*
 * Read-only. The fields come only from Gson parsing of the forecast reply, so a missing number
 * reads 0 and a missing text reads null.
 */
package com.studio.weather.data.models.weather;

/**
 * Conditions at one moment: now for Currently, one hour for DataHour. Temperature in degrees
 * Celsius, precipitation probability as a fraction from 0 to 1, time in epoch seconds.
 */
public class Currently {
    private long time;
    private String summary;
    private double precipProbability;
    private String precipType;
    private double temperature;

    public long getTime() {
        return time;
    }

    public String getSummary() {
        return summary;
    }

    /**
     * A value of 0.6 means a 60 percent chance.
     */
    public double getPrecipProbability() {
        return precipProbability;
    }

    public String getPrecipType() {
        return precipType;
    }

    public double getTemperature() {
        return temperature;
    }
}
