/*
 * A bean of a key and a list. setResults keeps the list it is given, and both fields stay null
 * until set.
 */
package com.studio.weather.data.models.location;

import java.util.List;

/**
 * A search-cache entry: the normalized query and the hits stored for it.
 */
public class SearchAddress {
    private String key;
    private List<SearchAddressEntity> results;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public List<SearchAddressEntity> getResults() {
        return results;
    }

    public void setResults(List<SearchAddressEntity> results) {
        this.results = results;
    }
}
