/*
 * Both lookup tasks build a lazy Observable that produces an Address and pass it to saveCurrent,
 * which subscribes to it. The HTTP call and the store write then run on an io thread, and the
 * callback runs on the main thread. Any exception, from the request, the JSON, the status check or
 * the store, ends in onFailure with its message. The subscription is not kept, so a call cannot be
 * cancelled.
 */
package com.studio.weather.datasource.remote.geocoding;

import android.annotation.SuppressLint;
import android.content.Context;

import com.studio.weather.core.AppDataManager;
import com.studio.weather.core.local.database.AddressRepository;
import com.studio.weather.data.models.Address;
import com.studio.weather.core.network.HttpHelper;
import com.studio.weather.datasource.remote.AddressCallback;

import org.json.JSONObject;

import java.io.IOException;

import common.utils.PrefUtils;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Finds the device's approximate place without a position: asks the IP location service
 * (setting "ip_location_url", a JSON {status, city, country, lat, lon}) and stores the place as
 * the current place.
 */
public class LocationLookupTask {
    public static final String PREF_IP_LOCATION_URL = "ip_location_url";
    public static final String DEFAULT_IP_LOCATION_URL = "http://ip-api.com/json";

    private final AddressCallback callback;

    public LocationLookupTask(AddressCallback callback) {
        this.callback = callback;
    }

    public void fetch(Context context) {
        saveCurrent(Observable.fromCallable(() -> {
            JSONObject place = new JSONObject(new HttpHelper().get(
                    PrefUtils.getString(context, PREF_IP_LOCATION_URL, DEFAULT_IP_LOCATION_URL)));
            // A reply whose status is not "success" fails with its message field, or with the
            // fixed text when it has none.
            if (!"success".equals(place.optString("status"))) {
                throw new IOException(place.optString("message", "no place for this address"));
            }
            String country = place.getString("country");
            // The name joins city and country, e.g. city Lyon and country France give "Lyon,
            // France".
            return new Address(place.getString("city") + ", " + country, country,
                    place.getDouble("lat"), place.getDouble("lon"));
        }), callback);
    }

    /**
     * Stores the found place as the current place and reports it, on the main thread.
     */
    @SuppressLint("CheckResult")
    static void saveCurrent(Observable<Address> lookup, AddressCallback callback) {
        lookup.map(place -> {
            AddressRepository repository = AppDataManager.getInstance().getRepository();
            // A null repository is treated as a closed store and fails the lookup here instead of
            // throwing later.
            if (repository == null) {
                throw new IllegalStateException("the store is closed");
            }
            repository.saveCurrentAddress(place.getFormattedAddress(), place.getCountryName(),
                    place.getLatitude(), place.getLongitude(), true);
            // Reads the place back so the callback gets the stored record's id; the Address built
            // from the reply still has id 0.
            return repository.getCurrentAddress();
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(saved -> callback.onSuccess(saved.getFormattedAddress(), saved.getId()),
                        throwable -> callback.onFailure(throwable.getMessage()));
    }
}
