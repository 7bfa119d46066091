/*
 * Each reply names its query, letting a listener match it to the query still shown; place-name
 * hits and the other search result arrive through separate methods.
 */
package com.studio.weather.datasource.remote;

import com.studio.weather.data.models.ResultOpenStreetMap;
import com.studio.weather.ui.search.models.ResultSearch;

/**
 * Replies of RemoteSearchService, on the main thread, each with the query it answers.
 */
public interface SearchCallback {
    void onOsmResult(String query, ResultOpenStreetMap result);

    void onSearchError(String query, String message);

    void onSearchResult(String query, ResultSearch result);
}
