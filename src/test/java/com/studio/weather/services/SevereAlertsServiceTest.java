/*
 * Robolectric tests for SevereAlertsService, which posts notifications for alerts found in the
 * weather of the places chosen in settings. setUp initialises AppDataManager and its repository,
 * with WeatherStandIn supplying the weather. runJob enqueues the job as the app does, checks its
 * id and class, runs its work off the main thread and returns every posted notification.
 * RainSnowReminderServiceTest reuses loadWeather to fill a place's stored weather before its job
 * runs.
 */
package com.studio.weather.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.content.Context;
import android.content.Intent;

import com.studio.weather.StandIns;
import com.studio.weather.core.AppDataManager;
import com.studio.weather.core.local.database.AddressRepository;
import com.studio.weather.core.network.WeatherLoadCallback;
import com.studio.weather.core.network.loader.AddressWeatherLoader;
import com.studio.weather.data.models.Address;
import com.studio.weather.data.models.weather.Alert;
import com.studio.weather.settings.SettingsPreferences;
import com.studio.weather.ui.main.MainActivity;
import com.studio.weather.ui.search.Wait;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import standins.WeatherStandIn;

@RunWith(RobolectricTestRunner.class)
public class SevereAlertsServiceTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private WeatherStandIn standIn;
    private AddressRepository repository;
    // Gales blow at this latitude all day in the stand-in's weather; never at Hanoi's.
    private final Address tromso = new Address("Tromso", "Norway", 69.65, 18.96);
    private final Address hanoi = new Address("Hanoi", "Vietnam", 21.03, 105.85);

    @Before
    public void setUp() throws Exception {
        standIn = StandIns.weather(context);
        AppDataManager.getInstance().init(context);
        repository = AppDataManager.getInstance().getRepository();
    }

    @After
    public void tearDown() {
        standIn.stop();
    }

    /**
     * Blocks until AddressWeatherLoader reports either outcome. A failed load also ends the wait,
     * so callers check the stored weather themselves.
     */
    static void loadWeather(Context context, AddressRepository repository, Address place) throws InterruptedException {
        // A one-element array lets the anonymous callback set a flag that Wait.until reads.
        boolean[] done = {false};
        new AddressWeatherLoader(context, new WeatherLoadCallback() {
            @Override
            public void onDataLoaded(String data, long addressId) {
                done[0] = true;
            }

            @Override
            public void onDataFailed(String errorMessage, long addressId) {
                done[0] = true;
            }
        }, repository).loadWeather(place.getId(), place.getLatitude(), place.getLongitude(), false);
        Wait.until(() -> done[0]);
    }

    /** Starts the job as the app does, then runs it as the job scheduler would. */
    /** Starts the job as the app does, then runs it as the job scheduler would. */
    private List<Notification> runJob() throws Exception {
        JobInfo job = Jobs.enqueued(context, () -> SevereAlertsService.startSevereAlerts(context, new Intent())).get(0);
        assertEquals(12, job.getId());
        assertEquals(SevereAlertsService.class.getName(), job.getService().getClassName());
        SevereAlertsService service = Robolectric.setupService(SevereAlertsService.class);
        Jobs.runOffMainThread(() -> service.onHandleWork(new Intent()));
        return shadowOf(context.getSystemService(NotificationManager.class)).getAllNotifications();
    }

    @Test
    public void alertInEffectIsPostedAndOpensMainActivity() throws Exception {
        repository.saveAddress(tromso);
        repository.saveAddress(hanoi);
        // Both places are chosen as a comma-separated id list. Only Tromso's weather has an alert,
        // so exactly one notification is expected.
        SettingsPreferences.setSevereAlertsLocations(context, tromso.getId() + "," + hanoi.getId());

        List<Notification> notifications = runJob();

        assertEquals(1, notifications.size());
        // The notification id is the address id plus 1200.
        Notification notification = shadowOf(context.getSystemService(NotificationManager.class))
                .getNotification((int) (tromso.getId() + 1200));
        assertEquals("Wind Warning", notification.extras.getString(Notification.EXTRA_TITLE));
        // Tapping must open MainActivity with the address id and the Alert itself as extras. The
        // -1 default shows when the id extra is missing.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals(tromso.getId(), tap.getLongExtra("address_id", -1));
        Alert alert = tap.getParcelableExtra("ALERT");
        assertEquals("Wind Warning", alert.getTitle());
    }

    @Test
    public void aLaterWorkItemChecksThePlacesAgain() throws Exception {
        repository.saveAddress(tromso);
        SettingsPreferences.setSevereAlertsLocations(context, String.valueOf(tromso.getId()));
        NotificationManager manager = context.getSystemService(NotificationManager.class);
        SevereAlertsService service = Robolectric.setupService(SevereAlertsService.class);
        // The same service instance handles two work items. Cancelling everything between them
        // shows that the second run posts again, rather than relying on the first run's
        // notification.
        Jobs.runOffMainThread(() -> service.onHandleWork(new Intent()));
        manager.cancelAll();

        Jobs.runOffMainThread(() -> service.onHandleWork(new Intent()));
        assertEquals(1, shadowOf(manager).getAllNotifications().size());
    }

    @Test
    public void expiredAlertIsNotPosted() throws Exception {
        repository.saveAddress(tromso);
        // WeatherStandIn's clock is moved back three days (3 × 24 × 3600 × 1000 ms), so the alerts
        // it returns have already ended.
        standIn.shiftTime(-3 * 24 * 3600 * 1000L);
        loadWeather(context, repository, tromso);
        // The alerts are confirmed present, so an empty result below can only come from the expiry
        // check.
        assertFalse(repository.getAddress(tromso.getId()).getWeatherEntity().getAlerts().isEmpty());
        // Reloads for Tromso fail during the job, so the expired weather stored above is what the
        // service sees.
        standIn.failOn("69.6500,18.9600");

        assertTrue(runJob().isEmpty());
    }

    @Test
    public void noStoredPlacePostsNothing() throws Exception {
        // With no place stored, the job must still run to completion and post nothing.
        assertTrue(runJob().isEmpty());
    }
}
