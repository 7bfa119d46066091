/*
 * Robolectric tests for the rain and snow reminder job. setUp stores Hanoi and loads its weather
 * through SevereAlertsServiceTest.loadWeather, then turns the second hourly entry's precipitation
 * probability into a whole percentage. Each test sets the reminder threshold relative to that
 * value. runJob enqueues the job as the app does, checks the job's id and class, and runs its work
 * off the main thread.
 */
package com.studio.weather.services;

import static org.junit.Assert.assertEquals;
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
import com.studio.weather.data.models.Address;
import com.studio.weather.data.models.weather.DataHour;
import com.studio.weather.settings.SettingsPreferences;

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
public class RainSnowReminderServiceTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final Address hanoi = new Address("Hanoi", "Vietnam", 21.03, 105.85);
    private WeatherStandIn standIn;
    private int chance;

    @Before
    public void setUp() throws Exception {
        standIn = StandIns.weather(context);
        AppDataManager.getInstance().init(context);
        AddressRepository repository = AppDataManager.getInstance().getRepository();
        repository.saveAddress(hanoi);
        SevereAlertsServiceTest.loadWeather(context, repository, hanoi);
        // The probability is a fraction that is rounded to a percentage, so 0.47 becomes a chance
        // of 47.
        DataHour nextHour = repository.getAddress(hanoi.getId()).getWeatherEntity().getHourly().getData().get(1);
        chance = (int) Math.round(nextHour.getPrecipProbability() * 100);
    }

    @After
    public void tearDown() {
        standIn.stop();
    }

    /** Starts the job as the app does, then runs it as the job scheduler would. */
    /** Starts the job as the app does, then runs it as the job scheduler would. */
    private List<Notification> runJob() throws Exception {
        // Only the first pending job is used. enqueued has emptied the queues, so that job must
        // come from this call.
        JobInfo job = Jobs.enqueued(context, () -> RainSnowReminderService.startReminder(context, new Intent())).get(0);
        assertEquals(11, job.getId());
        assertEquals(RainSnowReminderService.class.getName(), job.getService().getClassName());
        RainSnowReminderService service = Robolectric.setupService(RainSnowReminderService.class);
        // The work runs on a worker thread, as the job scheduler would run it.
        Jobs.runOffMainThread(() -> service.onHandleWork(new Intent()));
        return shadowOf(context.getSystemService(NotificationManager.class)).getAllNotifications();
    }

    @Test
    public void reminderIsPostedWhenTheNextHourReachesTheThreshold() throws Exception {
        SettingsPreferences.setRainSnowChanceOfPrecipitation(context, String.valueOf(chance));

        runJob();

        // The notification id is the address id plus 1300, so Hanoi's reminder is looked up by
        // that id.
        Notification notification = shadowOf(context.getSystemService(NotificationManager.class))
                .getNotification((int) (hanoi.getId() + 1300));
        assertTrue(notification.extras.getString(Notification.EXTRA_TITLE).endsWith("alert for Hanoi"));
        assertTrue(notification.extras.getString(Notification.EXTRA_TEXT).endsWith(" " + chance + "%."));
    }

    @Test
    public void nothingIsPostedBelowTheThreshold() throws Exception {
        // The threshold is one point above the computed chance, so no reminder may be posted.
        SettingsPreferences.setRainSnowChanceOfPrecipitation(context, String.valueOf(chance + 1));
        // Any load for Hanoi's coordinates fails during the job, so the weather compared is the
        // weather loaded in setUp.
        standIn.failOn("21.0300,105.8500");

        assertTrue(runJob().isEmpty());
    }
}
