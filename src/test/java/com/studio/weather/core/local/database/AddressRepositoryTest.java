/*
 * Checks AddressRepository against the app's store: how the current location is merged into the
 * list of places, and that deleting a place also deletes its weather. setUp runs AppDataManager's
 * init with the test application before each test and takes the repository from it. names reduces
 * places to their formatted addresses so that orders can be compared as lists.
 */
package com.studio.weather.core.local.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.studio.weather.core.AppDataManager;
import com.studio.weather.data.models.Address;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AddressRepositoryTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private AddressRepository repository;

    @Before
    public void setUp() {
        AppDataManager.getInstance().init(context);
        repository = AppDataManager.getInstance().getRepository();
    }

    private static List<String> names(List<Address> addresses) {
        List<String> names = new ArrayList<>();
        for (Address address : addresses) {
            names.add(address.getFormattedAddress());
        }
        return names;
    }

    @Test
    public void currentLocationIsListedFirstWhileTheSwitchIsOn() {
        repository.saveAddress(new Address("Paris", "France", 48.85, 2.35));
        // Saving a current location twice keeps one entry, the latest, so Dijon replaces Lyon. It
        // is listed ahead of Paris although saved after it, and getSavedAddresses leaves it out.
        repository.saveCurrentAddress("Lyon", "", 45.76, 4.83, true);
        repository.saveCurrentAddress("Dijon", "", 47.32, 5.04, true);

        assertEquals(List.of("Dijon", "Paris"), names(repository.getAllAddresses()));
        assertEquals(List.of("Paris"), names(repository.getSavedAddresses()));

        // removeCurrentLocation and addCurrentLocation only hide and restore the entry: Dijon
        // comes back without being saved again.
        repository.removeCurrentLocation();
        assertEquals(List.of("Paris"), names(repository.getAllAddresses()));
        repository.addCurrentLocation();
        assertEquals(List.of("Dijon", "Paris"), names(repository.getAllAddresses()));
    }

    @Test
    public void deletedPlaceTakesItsWeatherAlong() {
        Address place = new Address("Oslo", "Norway", 59.91, 10.75);
        repository.saveAddress(place);
        // saveWeather creates a weather entity linked to the place, which can then be found from
        // either side.
        repository.saveWeather(place.getId(), "{\"currently\":{\"temperature\":3.5}}");
        long weatherId = repository.getAddress(place.getId()).getWeatherEntity().getId();
        assertEquals("Oslo", repository.getAddressByWeatherEntityId(weatherId).getFormattedAddress());

        // Deleting the place removes it and its weather, so neither a lookup by name nor
        // getWeather finds anything.
        repository.deleteAddress(place);

        assertNull(repository.findAddress("Oslo"));
        assertNull(repository.getWeather(place.getId()));
    }
}
