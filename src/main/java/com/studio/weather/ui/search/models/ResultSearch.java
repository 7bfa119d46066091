/*
 * Nothing but the list of found places, each an AddressComponent.
 */
package com.studio.weather.ui.search.models;

import java.util.List;

/**
 * The results of a geocoding search, as SearchCallback.onSearchResult hands them on.
 */
public class ResultSearch {
    public List<AddressComponent> results;
}
