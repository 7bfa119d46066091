/*
 * Checks how LocationFetcher chooses and stores the current place. The place comes from the IP
 * lookup, from a saved fix on a bundled place, or from FetchAddressIntentService followed by
 * reverse geocoding. The test class is its own FetchCallback and records either the id or the
 * error. setUp points the geocoding and IP lookup URLs at GeocodingStandIn and initialises
 * AppDataManager, whose repository the fetcher writes to. Asynchronous paths are awaited with
 * Wait.until on either callback field.
 */
package com.studio.weather.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;

import com.studio.weather.core.AppDataManager;
import com.studio.weather.core.local.database.AddressRepository;
import com.studio.weather.data.models.Address;
import com.studio.weather.datasource.remote.geocoding.LocationLookupTask;
import com.studio.weather.datasource.remote.search.RemoteSearchService;
import com.studio.weather.services.FetchAddressIntentService;
import com.studio.weather.ui.search.Wait;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import common.utils.PrefUtils;
import standins.GeocodingStandIn;

@RunWith(RobolectricTestRunner.class)
public class LocationFetcherTest implements FetchCallback {
    private final Application context = RuntimeEnvironment.getApplication();
    private GeocodingStandIn standIn;
    private AddressRepository store;
    /**
     * Boxed so that null means no callback has arrived yet.
     */
    private Long addressId;
    private Exception error;

    @Override
    public void onSuccess(long addressId) {
        this.addressId = addressId;
    }

    @Override
    public void onError(Exception e) {
        error = e;
    }

    @Before
    public void setUp() throws Exception {
        standIn = GeocodingStandIn.start();
        PrefUtils.putString(context, RemoteSearchService.PREF_GEOCODING_URL, standIn.baseUrl());
        PrefUtils.putString(context, LocationLookupTask.PREF_IP_LOCATION_URL, standIn.baseUrl() + "/json");
        AppDataManager.getInstance().init(context);
        // The fetcher gets this same repository, so the assertions read exactly what it stored.
        store = AppDataManager.getInstance().getRepository();
    }

    @After
    public void tearDown() {
        standIn.stop();
    }

    private void fetch() {
        new LocationFetcher(context, this, store).fetchLocation(context);
    }

    private void saveFix(double latitude, double longitude) {
        // Saves a fix under last_gps_location, the key the fetcher reads as its last known
        // position.
        PrefUtils.putString(context, "last_gps_location", "{\"latitude\":" + latitude + ",\"longitude\":" + longitude + "}");
    }

    private void assertCurrentPlace(String name) {
        Address current = store.getCurrentAddress();
        assertEquals(name, current.getFormattedAddress());
        // The id passed to onSuccess must be the id of the stored current address; a missing
        // callback fails here when unboxing null.
        assertEquals(current.getId(), (long) addressId);
    }

    @Test
    public void withoutPermissionOrSavedFixTheIpLookupGivesTheCurrentPlace() {
        // With no saved fix and no location permission, only the IP lookup is left, and the server
        // answers with Hanoi.
        fetch();
        Wait.until(() -> addressId != null || error != null);

        assertCurrentPlace("Hanoi, Vietnam");
    }

    @Test
    public void aSavedFixOnABundledPlaceIsNamedWithoutTheNetwork() {
        // Stopping the server first shows that the bundled-place path makes no request.
        standIn.stop();
        saveFix(48.8566, 2.3522);
        fetch();

        // No wait is needed here: the callback has already run when fetch returns.
        assertCurrentPlace("Paris, France");
    }

    @Test
    public void withLocationServicesOffTheBundledPlaceGetsItsShortName() {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // With both providers off, location services count as disabled.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        saveFix(48.8566, 2.3522);
        fetch();

        // When services are off, the bundled place is stored under its short name, "Paris" instead
        // of "Paris, France".
        assertCurrentPlace("Paris");
    }

    @Test
    public void aSavedFixElsewhereGoesThroughTheGeocoderThenReverseGeocoding() {
        // 34.70, 135.52 matches no bundled place, so the fetcher starts FetchAddressIntentService
        // instead of naming the place itself.
        saveFix(34.70, 135.52);
        fetch();

        Intent work = shadowOf(context).getNextStartedService();
        assertEquals(FetchAddressIntentService.class.getName(), work.getComponent().getClassName());
        // Android's Geocoder knows no address here, so the service reports a failure and the
        // fetcher asks the reverse geocoding service.
        Robolectric.buildService(FetchAddressIntentService.class, work).create().startCommand(0, 1);
        Wait.until(() -> addressId != null || error != null);

        assertCurrentPlace("Osaka, Japan");
        // The stored place keeps the saved fix's latitude.
        assertEquals(34.70, store.getCurrentAddress().getLatitude(), 1e-9);
    }

    @Test
    public void aFailingIpLookupReportsTheErrorAndStoresNothing() {
        // With the server down and no fix, the IP lookup fails.
        standIn.stop();
        fetch();
        Wait.until(() -> addressId != null || error != null);

        assertTrue(error != null && addressId == null);
        // A failed lookup writes no current address.
        assertNull(store.getCurrentAddress());
    }
}
