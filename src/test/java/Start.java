/*
 * Runs the whole app once under Robolectric and prints what its weather pages show. It starts the
 * WeatherStandIn and GeocodingStandIn servers and writes their URLs into the preferences read by
 * the weather loader, place search, IP location lookup and country code lookup. It then stores two
 * places through AppDataManager, launches MainActivity and steps the main looper until pagesShown
 * reports every page filled. The URL preferences are written before anything that loads is set up,
 * so the activity's requests go to those servers.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.storevn.weather.pro.R;
import com.studio.weather.core.AppDataManager;
import com.studio.weather.core.local.database.AddressRepository;
import com.studio.weather.core.network.loader.AddressWeatherLoader;
import com.studio.weather.data.models.Address;
import com.studio.weather.datasource.remote.geocoding.LocationLookupTask;
import com.studio.weather.datasource.remote.search.RemoteSearchService;
import com.studio.weather.support.LanguageSelector;
import com.studio.weather.ui.main.MainActivity;
import com.studio.weather.ui.main.weather.WeatherDetailsView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;

import common.utils.PrefUtils;
import standins.GeocodingStandIn;
import standins.WeatherStandIn;

/**
 * The app's start in its host, Robolectric: the stand-ins up on 127.0.0.1, two stored places,
 * MainActivity launched through its splash, and what each weather page shows printed.
 * Run with: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        WeatherStandIn weather = WeatherStandIn.start();
        GeocodingStandIn geocoding = GeocodingStandIn.start();
        // Each service's address is taken from preferences; the IP location and country code
        // lookups use fixed paths under the geocoding server.
        PrefUtils.putString(app, AddressWeatherLoader.PREF_BASE_URL, weather.baseUrl());
        PrefUtils.putString(app, RemoteSearchService.PREF_GEOCODING_URL, geocoding.baseUrl());
        PrefUtils.putString(app, LocationLookupTask.PREF_IP_LOCATION_URL, geocoding.baseUrl() + "/json");
        PrefUtils.putString(app, LanguageSelector.PREF_COUNTRY_CODE_URL, geocoding.baseUrl() + "/pep/gcc");

        // init must run before getRepository. The places are read back from the store afterwards,
        // so each carries the id that the activity keys its pages by.
        AppDataManager.getInstance().init(app);
        AddressRepository store = AppDataManager.getInstance().getRepository();
        store.saveAddress(new Address("Hanoi", "Vietnam", 21.0285, 105.8542));
        store.saveAddress(new Address("Tokyo", "Japan", 35.6762, 139.6503));
        List<Address> places = store.getAllAddresses();

        // setup() takes the activity through create, start and resume, so the splash is already
        // showing when polling begins.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // At most 300 rounds are run. Each round advances the main looper by 100 ms of looper time
        // and sleeps 10 ms of real time so background loads can finish. That gives up to 30 s of
        // looper time, after which the state is printed as it stands.
        for (int i = 0; i < 300 && !pagesShown(activity, places); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
        System.out.println("Splash finished: " + (activity.findViewById(R.id.fr_splash).getVisibility() == View.GONE));
        for (int i = 0; i < places.size(); i++) {
            // A place with no entry in getWeatherViews is printed by name with "(not built)"
            // instead of its page texts.
            WeatherDetailsView page = activity.getWeatherViews().get(places.get(i).getId());
            System.out.println("Page " + (i + 1) + ": " + (page == null ? places.get(i).getFormattedAddress() + " (not built)"
                    : text(page, R.id.tv_address_name) + " | " + text(page, R.id.tv_temperature) + " | "
                    + text(page, R.id.tv_summary)));
        }
        weather.stop();
        geocoding.stop();
    }

    /**
     * Returns true only when the splash is GONE and every place has a page whose temperature text
     * is non-empty. With an empty list of places, only the splash matters.
     */
    private static boolean pagesShown(MainActivity activity, List<Address> places) {
        if (activity.findViewById(R.id.fr_splash).getVisibility() != View.GONE) {
            return false;
        }
        for (Address place : places) {
            WeatherDetailsView page = activity.getWeatherViews().get(place.getId());
            if (page == null || text(page, R.id.tv_temperature).isEmpty()) {
                return false;
            }
        }
        return true;
    }

    /**
     * The cast is unchecked, so id must name a TextView inside page; otherwise a
     * NullPointerException or ClassCastException is thrown.
     */
    private static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }
}
