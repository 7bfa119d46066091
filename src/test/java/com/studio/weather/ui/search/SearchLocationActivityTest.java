/*
 * Exercises SearchLocationActivity under Robolectric, with geocoding requests pointed at a
 * GeocodingStandIn through the PREF_GEOCODING_URL preference. Typed text is answered from built-in
 * famous and local cities, or from a remote search whose answer is cached in the AddressRepository
 * under the lowercased query. No results or a failed request end with the not-found label. Picking
 * a result stores it and closes the screen. setUp starts the GeocodingStandIn and writes its URL
 * before building the activity, and tearDown stops it after every test.
 */
package com.studio.weather.ui.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.storevn.weather.pro.R;
import com.studio.weather.core.AppDataManager;
import com.studio.weather.core.local.database.AddressRepository;
import com.studio.weather.datasource.remote.search.RemoteSearchService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import common.utils.PrefUtils;
import standins.GeocodingStandIn;

@RunWith(RobolectricTestRunner.class)
public class SearchLocationActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private GeocodingStandIn standIn;
    private SearchLocationActivity activity;

    @Before
    public void setUp() throws Exception {
        standIn = GeocodingStandIn.start();
        // Writing baseUrl into preferences is what routes this test's remote searches to the
        // GeocodingStandIn just started.
        PrefUtils.putString(context, RemoteSearchService.PREF_GEOCODING_URL, standIn.baseUrl());
        activity = Robolectric.buildActivity(SearchLocationActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        standIn.stop();
    }

    /**
     * Read through the AppDataManager singleton on each call rather than held in a field.
     */
    private AddressRepository store() {
        return AppDataManager.getInstance().getRepository();
    }

    private RecyclerView results() {
        return activity.findViewById(R.id.rv_address);
    }

    /**
     * Only the text is set; the search starts from the text change itself, with no submit action.
     */
    private void type(String text) {
        ((EditText) activity.findViewById(R.id.et_search)).setText(text);
    }

    private int visibility(int id) {
        return activity.findViewById(id).getVisibility();
    }

    /**
     * Both conditions are needed: the progress bar is also gone before a search begins, and an
     * empty answer shows the not-found label instead of rows.
     */
    private void searchFor(String text) {
        type(text);
        Wait.until(() -> visibility(R.id.progress_bar) == View.GONE
                && (results().getAdapter().getItemCount() > 0 || visibility(R.id.tv_no_address_found) == View.VISIBLE));
    }

    /**
     * Rows are cast straight to TextView, so each result row must be a bare TextView.
     */
    private String resultText(int position) {
        return ((TextView) Wait.row(results(), position)).getText().toString();
    }

    @Test
    public void aNameWithLocalMatchesShowsTheFamousAndLocalCitiesWithoutARemoteSearch() {
        // "ha" matches three built-in cities, and hasAddress("ha") stays false, which shows local
        // matches skip the remote search and cache nothing.
        searchFor("ha");

        assertEquals(3, results().getAdapter().getItemCount());
        assertEquals("Hanoi, Vietnam", resultText(0));
        assertEquals("Hai Phong, Vietnam", resultText(1));
        assertEquals("Ha Long, Vietnam", resultText(2));
        assertFalse(store().hasAddress("ha"));
    }

    @Test
    public void anUnknownNameIsSearchedRemotelyCachedShownAndPickedIntoTheStore() {
        searchFor("osaka");

        assertEquals(1, results().getAdapter().getItemCount());
        assertEquals("Osaka, Japan", resultText(0));
        // The remote answer is cached under the query as typed, with its one result.
        assertEquals(1, store().getSearchAddress("osaka").getResults().size());

        Wait.row(results(), 0).performClick();
        // Idling 200 ms lets the delayed work after the pick run before checking that the activity
        // finished and stored the address with its country.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));

        assertTrue(activity.isFinishing());
        assertEquals("Japan", store().findAddress("Osaka, Japan").getCountryName());
    }

    @Test
    public void nothingFoundShowsTheNotFoundLabel() {
        searchFor("Atlantis");

        assertEquals(0, results().getAdapter().getItemCount());
        assertEquals(View.VISIBLE, visibility(R.id.tv_no_address_found));
        // Even an empty remote answer is cached, under the lowercased "atlantis", unlike the
        // failure case below.
        assertNotNull(store().getSearchAddress("atlantis"));
    }

    @Test
    public void aFailingRemoteSearchEndsWithTheNotFoundLabelAndCachesNothing() {
        // Stopping it before typing makes the request fail, which still ends with the label and
        // caches nothing.
        standIn.stop();
        searchFor("osaka");

        assertEquals(View.VISIBLE, visibility(R.id.tv_no_address_found));
        assertFalse(store().hasAddress("osaka"));
    }

    @Test
    public void anEmptyFieldShowsTheFamousCitiesAndNoNotFound() {
        searchFor("Atlantis");
        type("");
        // Clearing the field after a not-found hides the label, brings back the famous and local
        // cities and hides the result list; the famous list holds 12 entries.
        Wait.until(() -> visibility(R.id.tv_no_address_found) == View.GONE);

        assertEquals(View.VISIBLE, visibility(R.id.scroll_famous_local_cities));
        assertEquals(View.GONE, visibility(R.id.rv_address));
        RecyclerView famous = activity.findViewById(R.id.rv_famous_cities);
        assertEquals(12, famous.getAdapter().getItemCount());
    }

    @Test
    public void pickingAFamousCityStoresItAndCloses() {
        RecyclerView famous = activity.findViewById(R.id.rv_famous_cities);
        // Row 2 of the famous list is Tokyo; picking it stores the full name "Tokyo, Japan".
        View tokyo = Wait.row(famous, 2);
        assertEquals("Tokyo", ((TextView) tokyo).getText().toString());

        tokyo.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));

        assertTrue(activity.isFinishing());
        assertNotNull(store().findAddress("Tokyo, Japan"));
        // The city also becomes the saved fix that current-place detection falls back on.
        assertTrue(PrefUtils.getString(context, "last_gps_location", "").contains("35.6762"));
    }

    @Test
    public void withoutNetworkNothingIsStoredAndTheNoInternetDialogShows() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the pick stores nothing, the activity stays open and a dialog
        // shows, so the network check comes before storing.
        shadowOf(cm).setActiveNetworkInfo(null);

        Wait.row(activity.<RecyclerView>findViewById(R.id.rv_famous_cities), 2).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));

        assertFalse(activity.isFinishing());
        assertNull(store().findAddress("Tokyo, Japan"));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
