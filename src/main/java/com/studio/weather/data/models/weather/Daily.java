/*
 * getData returns the parsed list as it is, and null when the reply has no data.
 */
package com.studio.weather.data.models.weather;

import java.util.List;

/**
 * The daily forecast, from today on.
 */
public class Daily {
    private String summary;
    private List<DataDay> data;

    public String getSummary() {
        return summary;
    }

    public List<DataDay> getData() {
        return data;
    }
}
