/*
 * Gson fills data from the reply; it is null when absent, and nothing here guarantees that get(1)
 * exists.
 */
package com.studio.weather.data.models.weather;

import java.util.List;

/**
 * The hourly forecast, from the current hour on: data.get(0) is this hour, get(1) the next.
 */
public class Hourly {
    private String summary;
    private List<DataHour> data;

    public String getSummary() {
        return summary;
    }

    public List<DataHour> getData() {
        return data;
    }
}
