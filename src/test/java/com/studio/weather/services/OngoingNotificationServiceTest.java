/*
 * Robolectric tests for the ongoing notification that OngoingNotificationService posts. Each test
 * stores places and settings and triggers NotificationScheduler. runEnqueuedJob then checks that a
 * job was queued and runs the service's work through NotifyTestSupport.runWork. Notifications are
 * read back from the shadow NotificationManager. setUp empties the job queues so a job left by an
 * earlier test cannot satisfy the pending-job check. tearDown detaches AppDataManager and stops
 * WeatherStandIn.
 */
package com.studio.weather.services;

import static com.studio.weather.NotifyTestSupport.text;
import static com.studio.weather.NotifyTestSupport.title;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;

import com.storevn.weather.pro.R;
import com.studio.weather.StandIns;
import com.studio.weather.NotifyTestSupport;
import com.studio.weather.core.AppDataManager;
import com.studio.weather.core.local.database.AddressRepository;
import com.studio.weather.data.models.Address;
import com.studio.weather.data.models.weather.Currently;
import com.studio.weather.settings.SettingsPreferences;
import com.studio.weather.utils.WeatherUtils;
import com.studio.weather.utils.notification.NotificationScheduler;


import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import standins.WeatherStandIn;

@RunWith(RobolectricTestRunner.class)
public class OngoingNotificationServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private WeatherStandIn standIn;
    private AddressRepository repository;

    @Before
    public void setUp() throws Exception {
        standIn = StandIns.weather(app);
        repository = NotifyTestSupport.openStore(app);
        NotifyTestSupport.clearJobQueues();
    }

    @After
    public void tearDown() {
        AppDataManager.getInstance().detach(app);
        standIn.stop();
    }

    private List<Notification> notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    /** The job the scheduler enqueued, run as JobIntentService runs it, then its delayed redraw. */
    private void runEnqueuedJob() throws Exception {
        // This only checks that the scheduler holds the job. The service is then created and run
        // by the test instead of being started by the scheduler.
        assertNotNull(app.getSystemService(JobScheduler.class).getPendingJob(1004));
        OngoingNotificationService service = Robolectric.setupService(OngoingNotificationService.class);
        NotifyTestSupport.runWork(() -> service.onHandleWork(new Intent()));
    }

    @Test
    public void switchOnShowsChosenPlaceAndRedrawsWithFreshWeather() throws Exception {
        // Hanoi is stored first and would be the fallback place, so showing Oslo proves that the
        // chosen id wins.
        NotifyTestSupport.place(repository, "Hanoi", null);
        Address chosen = NotifyTestSupport.place(repository, "Oslo", null);
        SettingsPreferences.setLocationDisplayed(app, chosen.getId());
        SettingsPreferences.setOngoingNotificationEnabled(app, true);

        NotificationScheduler.schedule(app);
        runEnqueuedJob();

        // Oslo was stored without weather, so the first drawing shows the loading text, and the
        // notification must carry FLAG_ONGOING_EVENT.
        assertEquals(1, notifications().size());
        Notification notification = notifications().get(0);
        assertEquals("Oslo", title(notification));
        assertEquals(app.getString(R.string.lbl_loading_weather_data), text(notification));
        assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);

        // Advancing the main looper by 1.5 s lets the delayed redraw run once fresh weather is
        // stored. The text must then equal the stored temperature as formatted by WeatherUtils: a
        // whole number, optionally negative, followed by °C.
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        Currently fresh = repository.getAddress(chosen.getId()).getWeatherEntity().getCurrently();
        assertEquals(WeatherUtils.formatTemperature(app, fresh.getTemperature()), text(notifications().get(0)));
        assertTrue(text(notifications().get(0)).matches("-?\\d+°C"));

        // Switching the setting off and cancelling through NotificationScheduler must remove the
        // notification at once.
        SettingsPreferences.setOngoingNotificationEnabled(app, false);
        NotificationScheduler.cancel(app);
        assertTrue(notifications().isEmpty());
    }

    @Test
    public void conditionsOfFirstPlaceWhenChosenPlaceIsGone() throws Exception {
        NotifyTestSupport.place(repository, "Hanoi", NotifyTestSupport.weather(30, "Humid", 0));
        // No stored place has id 999, so the service falls back to the first stored place, Hanoi.
        SettingsPreferences.setLocationDisplayed(app, 999);
        // With the conditions appearance, the text is the weather summary ("Humid") instead of a
        // temperature.
        SettingsPreferences.setOngoingNotificationAppearance(app, "conditions");
        SettingsPreferences.setOngoingNotificationEnabled(app, true);

        NotificationScheduler.updateNotification(app);
        runEnqueuedJob();

        assertEquals("Hanoi", title(notifications().get(0)));
        assertEquals("Humid", text(notifications().get(0)));
    }

    @Test
    public void switchedOffJobRemovesTheNotification() throws Exception {
        NotifyTestSupport.place(repository, "Hanoi", NotifyTestSupport.weather(30, "Humid", 0));
        SettingsPreferences.setOngoingNotificationEnabled(app, true);
        NotificationScheduler.updateNotification(app);
        runEnqueuedJob();
        assertEquals(1, notifications().size());

        SettingsPreferences.setOngoingNotificationEnabled(app, false);
        // With the setting off, running the work again removes the notification already shown.
        // This run is called directly on this thread, without queueing a job.
        Robolectric.setupService(OngoingNotificationService.class).onHandleWork(new Intent());
        assertTrue(notifications().isEmpty());
    }
}
