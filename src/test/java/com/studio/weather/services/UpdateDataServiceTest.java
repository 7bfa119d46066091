/*
 * Robolectric tests for UpdateDataService, which reloads weather for every stored place after
 * create and then stops itself. setUp switches off the current-location setting and initialises
 * AppDataManager. runService creates the service and waits for its stopSelf.
 */
package com.studio.weather.services;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;

import com.studio.weather.StandIns;
import com.studio.weather.core.AppDataManager;
import com.studio.weather.core.local.database.AddressRepository;
import com.studio.weather.data.models.Address;
import com.studio.weather.settings.SettingsPreferences;
import com.studio.weather.ui.search.Wait;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standins.WeatherStandIn;

@RunWith(RobolectricTestRunner.class)
public class UpdateDataServiceTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private WeatherStandIn standIn;
    private AddressRepository repository;

    @Before
    public void setUp() throws Exception {
        standIn = StandIns.weather(context);
        // This is set before AppDataManager.init so that the run works only from the places each
        // test saves.
        SettingsPreferences.setCurrentLocationEnabled(context, false);
        AppDataManager.getInstance().init(context);
        repository = AppDataManager.getInstance().getRepository();
    }

    @After
    public void tearDown() {
        standIn.stop();
    }

    private UpdateDataService runService() throws InterruptedException {
        UpdateDataService service = Robolectric.buildService(UpdateDataService.class).create().get();
        // The loads finish asynchronously, so the test waits for the stopped-by-self flag instead
        // of checking right after create.
        Wait.until(() -> shadowOf(service).isStoppedBySelf());
        return service;
    }

    @Test
    public void refreshesEveryStoredPlaceThenStops() throws Exception {
        Address paris = new Address("Paris", "France", 48.85, 2.35);
        Address failing = new Address("Quito", "Ecuador", -0.18, -78.47);
        Address oslo = new Address("Oslo", "Norway", 59.91, 10.75);
        repository.saveAddress(paris);
        repository.saveAddress(failing);
        repository.saveAddress(oslo);
        // Quito's request fails. Paris and Oslo must still be loaded, and the failure must not
        // keep the service from stopping.
        standIn.failOn("-0.1800,-78.4700");

        assertTrue(shadowOf(runService()).isStoppedBySelf());

        assertNotNull(repository.getAddress(paris.getId()).getWeatherEntity());
        // The failed place keeps no weather entity at all.
        assertNull(repository.getAddress(failing.getId()).getWeatherEntity());
        assertNotNull(repository.getAddress(oslo.getId()).getWeatherEntity());
    }

    @Test
    public void stopsWithNoStoredPlace() throws Exception {
        // With nothing stored, the service is already stopped when create returns, so no wait is
        // needed.
        assertTrue(shadowOf(Robolectric.buildService(UpdateDataService.class).create().get()).isStoppedBySelf());
    }
}
