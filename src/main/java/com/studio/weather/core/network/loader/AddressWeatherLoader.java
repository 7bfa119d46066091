/*
 * Runs one request, parse and store step per call and reports once. onDataLoaded gets the raw
 * reply text when it parsed with a current block and was saved, and onDataFailed gets a message
 * otherwise. Main-thread calls go to a shared cached thread pool and return at once, and a Handler
 * carries the result back. Calls from any other thread block until the callback has run. A failed
 * load never writes to the store.
 */
package com.studio.weather.core.network.loader;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.studio.weather.core.local.database.AddressRepository;
import com.studio.weather.core.network.HttpHelper;
import com.studio.weather.core.network.WeatherLoadCallback;
import com.studio.weather.data.models.weather.WeatherEntity;
import com.studio.weather.settings.SettingsPreferences;

import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import common.utils.LogUtils2;
import common.utils.PrefUtils;

/**
 * Fetches a place's forecast from the weather service, saves it in the store as the place's
 * WeatherEntity and reports to the callback. Asked on the main thread, it loads in the background
 * and reports on the main thread; asked on a worker thread, it loads and reports on that thread.
 * The service's base URL and key are settings (PREF_BASE_URL, SettingsPreferences' API key).
 */
public class AddressWeatherLoader {
    public static final String PREF_BASE_URL = "weather_base_url";
    public static final String DEFAULT_BASE_URL = "https://api.darksky.net";

    /**
     * Shared by all loaders; a cached pool starts a thread for each concurrent load and reuses
     * idle ones.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    private final Context context;
    private final WeatherLoadCallback callback;
    private final AddressRepository repository;

    public AddressWeatherLoader(Context context, WeatherLoadCallback callback, AddressRepository repository) {
        // The application context is kept because load may outlive the screen that asked for it.
        this.context = context.getApplicationContext();
        this.callback = callback;
        this.repository = repository;
    }

    /**
     * background is true when a background job asks rather than a screen; the load is the same.
     */
    public void loadWeather(long addressId, double latitude, double longitude, boolean background) {
        // A thread with no Looper gets null here, which also counts as not main, so it loads
        // synchronously.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            load(addressId, latitude, longitude, null);
            return;
        }
        Handler handler = new Handler(Looper.getMainLooper());
        EXECUTOR.execute(() -> load(addressId, latitude, longitude, handler));
    }

    private void load(long addressId, double latitude, double longitude, Handler handler) {
        String data;
        String error = null;
        try {
            data = new HttpHelper().get(getUrl(latitude, longitude));
            WeatherEntity entity = new Gson().fromJson(data, WeatherEntity.class);
            // A reply that parses as JSON but has no currently block counts as a failure, and
            // saveWeather is never reached for it.
            if (entity == null || entity.getCurrently() == null) {
                throw new IllegalStateException("No forecast in the reply");
            }
            repository.saveWeather(addressId, data);
        } catch (Exception e) {
            LogUtils2.logException(e);
            data = null;
            // An exception with no message falls back to toString, e.g. a bare
            // NullPointerException reports "java.lang.NullPointerException".
            error = e.getMessage() == null ? e.toString() : e.getMessage();
        }
        // These are final copies for the lambda, because data and error are reassigned above.
        String result = data;
        String message = error;
        Runnable report = () -> {
            // With no callback the forecast is still saved; only the report is skipped.
            if (callback == null) {
                return;
            }
            if (result != null) {
                callback.onDataLoaded(result, addressId);
            } else {
                callback.onDataFailed(message, addressId);
            }
        };
        if (handler == null) {
            report.run();
        } else {
            handler.post(report);
        }
    }

    private String getUrl(double latitude, double longitude) {
        String base = PrefUtils.getString(context, PREF_BASE_URL, DEFAULT_BASE_URL);
        // Locale.US keeps a dot as the decimal mark, and %.4f rounds each coordinate, e.g.
        // latitude 48.858370 becomes 48.8584.
        return String.format(Locale.US, "%s/forecast/%s/%.4f,%.4f?units=si&exclude=minutely,flags&lang=%s",
                base, SettingsPreferences.getApiKey(context), latitude, longitude,
                SettingsPreferences.getWeatherLanguage(context));
    }
}
