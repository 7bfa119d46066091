/*
 * Checks AddressWeatherLoader against the WeatherStandIn server. A load should store a fresh
 * forecast for a saved place and report success, and a failing request should report failure
 * without touching the stored weather. setUp starts the server, attaches AppDataManager and saves
 * one place; tearDown stops the server and detaches. load clears results, starts a load with the
 * callback and waits until the callback has written one entry.
 */
package com.studio.weather.core.network.loader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.studio.weather.StandIns;
import com.studio.weather.core.AppDataManager;
import com.studio.weather.core.local.database.AddressRepository;
import com.studio.weather.core.network.WeatherLoadCallback;
import com.studio.weather.data.models.Address;
import com.studio.weather.data.models.weather.WeatherEntity;
import com.studio.weather.ui.search.Wait;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import standins.WeatherStandIn;

@RunWith(RobolectricTestRunner.class)
public class AddressWeatherLoaderTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final List<String> results = new ArrayList<>();
    /**
     * Each callback appends "loaded <id>" or "failed <id>", so comparing the whole list checks the
     * outcome, the place and that only one call was made.
     */
    private final WeatherLoadCallback callback = new WeatherLoadCallback() {
        @Override
        public void onDataLoaded(String data, long addressId) {
            results.add("loaded " + addressId);
        }

        @Override
        public void onDataFailed(String errorMessage, long addressId) {
            results.add("failed " + addressId);
        }
    };
    private WeatherStandIn standIn;
    private AddressRepository repository;
    private Address place;

    @Before
    public void setUp() throws Exception {
        standIn = StandIns.weather(context);
        AppDataManager.getInstance().attach(context);
        repository = AppDataManager.getInstance().getRepository();
        place = new Address("Hanoi", "Vietnam", 21.03, 105.85);
        repository.saveAddress(place);
    }

    @After
    public void tearDown() {
        standIn.stop();
        AppDataManager.getInstance().detach(context);
    }

    private void load() throws InterruptedException {
        results.clear();
        // results is cleared first so that an entry from a previous load cannot satisfy the wait.
        new AddressWeatherLoader(context, callback, repository).loadWeather(place.getId(), 21.03, 105.85, false);
        Wait.until(() -> !results.isEmpty());
    }

    @Test
    public void storedPlaceGetsItsForecast() throws Exception {
        load();

        assertEquals(Collections.singletonList("loaded " + place.getId()), results);
        WeatherEntity weather = repository.getAddress(place.getId()).getWeatherEntity();
        assertTrue(weather.getCurrently().getSummary().length() > 0);
        // An updated time within 60 000 ms of now shows the forecast was stored by this load.
        assertTrue(System.currentTimeMillis() - weather.getUpdated() < 60000);
    }

    @Test
    public void failedRequestKeepsTheWeatherSavedBefore() throws Exception {
        load();
        long updated = repository.getAddress(place.getId()).getWeatherEntity().getUpdated();

        // The request carries the coordinates with four decimals, so 21.03 is sent as 21.0300;
        // failing on that text makes this place's request fail.
        standIn.failOn("21.0300,105.8500");
        load();

        assertEquals(Collections.singletonList("failed " + place.getId()), results);
        // An unchanged updated time shows the failed load did not overwrite the earlier forecast.
        assertEquals(updated, repository.getAddress(place.getId()).getWeatherEntity().getUpdated());
    }
}
