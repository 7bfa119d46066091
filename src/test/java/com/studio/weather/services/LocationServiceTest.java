/*
 * Robolectric tests for how LocationService detects the current location. setUp points reverse
 * geocoding at GeocodingStandIn's URL, opens the address store and starts the service with the
 * DETECT_CURRENT_LOCATION action. A fix then travels through FetchAddressIntentService into the
 * repository. The end of detection is signalled by a CLOSE_PROGRESS broadcast, which
 * closeProgressSent looks for. tearDown detaches AppDataManager and stops GeocodingStandIn, so
 * each test starts with a fresh store.
 */
package com.studio.weather.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.location.Location;

import com.google.android.gms.common.ConnectionResult;
import com.studio.weather.NotifyTestSupport;
import com.studio.weather.core.AppDataManager;
import com.studio.weather.core.local.database.AddressRepository;
import com.studio.weather.data.models.Address;
import com.studio.weather.datasource.remote.search.RemoteSearchService;

import common.utils.PrefUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import standins.GeocodingStandIn;

@RunWith(RobolectricTestRunner.class)
public class LocationServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private GeocodingStandIn standIn;
    private AddressRepository repository;
    private ServiceController<LocationService> controller;

    @Before
    public void setUp() throws Exception {
        standIn = GeocodingStandIn.start();
        // This is set before the service is built, so any reverse-geocoding request made during
        // the test goes to GeocodingStandIn's baseUrl.
        PrefUtils.putString(app, RemoteSearchService.PREF_GEOCODING_URL, standIn.baseUrl());
        repository = NotifyTestSupport.openStore(app);
        // create followed by startCommand with flags 0 and start id 1 puts the service into
        // detection before a test delivers any callback.
        controller = Robolectric.buildService(LocationService.class,
                new Intent("com.storevn.weather.pro.DETECT_CURRENT_LOCATION")).create().startCommand(0, 1);
    }

    @After
    public void tearDown() {
        AppDataManager.getInstance().detach(app);
        standIn.stop();
    }

    /** Whether MainActivity's receiver was sent the end of the detection. */
    private boolean closeProgressSent() {
        // Every broadcast sent so far is scanned, so a match from anywhere in the test counts.
        // Both the action and the "action" extra must match.
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if ("com.storevn.weather.pro.RECEIVER_APPLICATION".equals(intent.getAction())
                    && "com.storevn.weather.pro.CLOSE_PROGRESS".equals(intent.getStringExtra("action"))) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void fixBecomesTheStoredCurrentPlace() throws Exception {
        Location fix = new Location("fused");
        fix.setLatitude(48.85);
        fix.setLongitude(2.35);
        controller.get().onLocationChanged(fix);

        // Android's Geocoder finds nothing here, so the service falls back to reverse geocoding.
        Intent geocode;
        // Started services are drained in order until the FetchAddressIntentService intent
        // appears. If it never appears, getNextStartedService returns null and the loop fails with
        // a NullPointerException.
        do {
            geocode = shadowOf(app).getNextStartedService();
        } while (!FetchAddressIntentService.class.getName().equals(geocode.getComponent().getClassName()));
        // onHandleIntent is called directly, so the address lookup runs on this test thread rather
        // than on an IntentService worker.
        Robolectric.buildService(FetchAddressIntentService.class, geocode).create().get().onHandleIntent(geocode);
        // Polls up to 500 rounds of 10 ms, about 5 seconds in all. Each round idles the main
        // looper so that posted work can store the address and send the broadcast. Both must have
        // happened before the assertions run.
        for (int i = 0; i < 500 && (repository.getCurrentAddress() == null || !closeProgressSent()); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }

        assertTrue(closeProgressSent());
        Address current = repository.getCurrentAddress();
        assertNotNull(current);
        assertTrue(current.getFormattedAddress().startsWith("Paris"));
        assertEquals(48.85, current.getLatitude(), 0.001);
    }

    @Test
    public void aStartWithoutDetectLooksUpTheFirstFix() {
        LocationService service = Robolectric.buildService(LocationService.class, new Intent()).create().startCommand(0, 2).get();
        // The empty loop drains the services started during create, so the next started service
        // can only come from the fix.
        while (shadowOf(app).getNextStartedService() != null) {
        }
        Location fix = new Location("fused");
        fix.setLatitude(48.85);
        fix.setLongitude(2.35);
        service.onLocationChanged(fix);

        // Even without the detect action, the first fix starts FetchAddressIntentService. Only the
        // start is checked here, not the stored result.
        Intent started = shadowOf(app).getNextStartedService();
        assertNotNull(started);
        assertEquals(FetchAddressIntentService.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void withoutPlayServicesItEndsAndReports() {
        // With SERVICE_MISSING the service must both report the end of detection and stop itself.
        controller.get().onConnectionFailed(new ConnectionResult(ConnectionResult.SERVICE_MISSING));
        assertTrue(closeProgressSent());
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
    }
}
