package com.studio.weather.data.models.weather;

import java.util.List;

/**
 * The daily forecast, from today on.
 */
public class Daily {
    private String summary;
    private String icon;
    private List<DataDay> data;

    public String getSummary() {
        return summary;
    }

    public String getIcon() {
        return icon;
    }

    public List<DataDay> getData() {
        return data;
    }
}
