/*
 * Builds the request from the search service's base URL and the position, turns the JSON reply
 * into an Address and hands it to LocationLookupTask.saveCurrent. That method runs the request on
 * an io thread and reports on the main thread.
 */
package com.studio.weather.datasource.remote.geocoding;

import android.content.Context;

import com.studio.weather.data.models.Address;
import com.studio.weather.core.network.HttpHelper;
import com.studio.weather.datasource.remote.AddressCallback;
import com.studio.weather.datasource.remote.search.RemoteSearchService;

import org.json.JSONObject;

import java.util.Locale;

import io.reactivex.Observable;

/**
 * Reverse geocoding: asks the geocoding service (GET /reverse?format=json&lat=&lon=) for the place
 * at a position and stores it as the current place.
 */
public class AddressLookupTask {
    private final AddressCallback callback;

    public AddressLookupTask(AddressCallback callback) {
        this.callback = callback;
    }

    public void fetch(Context context, double latitude, double longitude) {
        LocationLookupTask.saveCurrent(Observable.fromCallable(() -> {
            // Locale.US and %f give six decimals with a dot, e.g. latitude 52.52 is sent as
            // lat=52.520000.
            JSONObject place = new JSONObject(new HttpHelper().get(String.format(Locale.US,
                    "%s/reverse?format=json&lat=%f&lon=%f", RemoteSearchService.getBaseUrl(context), latitude, longitude)));
            JSONObject address = place.optJSONObject("address");
            // display_name is required, and getString throws if it is missing, which fails the
            // lookup; a missing address object or country gives an empty country.
            return new Address(place.getString("display_name"),
                    address == null ? "" : address.optString("country"), latitude, longitude);
        }), callback);
    }
}
