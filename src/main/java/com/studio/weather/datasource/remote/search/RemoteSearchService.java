/*
 * Runs one place-name search per call against a geocoding base URL read from preferences, on an
 * RxJava io thread, and delivers the parsed list to a SearchCallback on the Android main thread.
 * The instance holds only the callback, and each search is an independent one-shot stream.
 * getBaseUrl is the single reader of the URL setting, used both by the request and by any other
 * caller.
 */
package com.studio.weather.datasource.remote.search;

import android.annotation.SuppressLint;
import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.studio.weather.core.AppDataManager;
import com.studio.weather.core.network.HttpHelper;
import com.studio.weather.data.models.PlacesOSM;
import com.studio.weather.data.models.ResultOpenStreetMap;
import com.studio.weather.datasource.remote.SearchCallback;

import java.net.URLEncoder;
import java.util.ArrayList;

import common.utils.PrefUtils;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Searches places by name on the geocoding service (setting "geocoding_url", GET
 * /search?format=json&q=NAME, a JSON array of {display_name, lat, lon}) and answers on the main
 * thread with onOsmResult, or onSearchError when the request fails.
 */
public class RemoteSearchService {
    public static final String PREF_GEOCODING_URL = "geocoding_url";
    public static final String DEFAULT_GEOCODING_URL = "https://nominatim.openstreetmap.org";

    private final SearchCallback callback;

    public RemoteSearchService(SearchCallback callback) {
        this.callback = callback;
    }

    public static String getBaseUrl(Context context) {
        return PrefUtils.getString(context, PREF_GEOCODING_URL, DEFAULT_GEOCODING_URL);
    }

    /**
     * The Disposable returned by subscribe is not kept, so nothing here can cancel a running
     * search; the annotation silences the lint check for that.
     */
    @SuppressLint("CheckResult")
    public void search(String query) {
        // The context is read on the calling thread, before the background work starts, from the
        // app-wide AppDataManager.
        Context context = AppDataManager.getInstance().getContext();
        Observable.fromCallable(() -> {
            // The query is URL-encoded as UTF-8 so spaces and symbols survive in q; for "New York"
            // the URL ends in q=New+York. Any exception from the request or the parsing goes to
            // the error consumer, which passes its message, possibly null, to onSearchError.
            String json = new HttpHelper().get(getBaseUrl(context) + "/search?format=json&q=" + URLEncoder.encode(query, "UTF-8"));
            // The anonymous TypeToken subclass keeps the generic type, so Gson builds an ArrayList
            // of PlacesOSM rather than raw maps.
            ArrayList<PlacesOSM> places = new Gson().fromJson(json, new TypeToken<ArrayList<PlacesOSM>>() {
            }.getType());
            return new ResultOpenStreetMap(places);
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> callback.onOsmResult(query, result),
                        throwable -> callback.onSearchError(query, throwable.getMessage()));
    }
}
