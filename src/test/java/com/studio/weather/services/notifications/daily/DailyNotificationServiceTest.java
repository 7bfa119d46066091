/*
 * Robolectric tests for the morning and afternoon forecast notifications. setUp stores 7:15 and
 * 17:45 as the two slot times, and ReminderScheduler turns them into daily repeating alarms. A
 * fired alarm enqueues a job, and fireAlarmAndRunJob runs DailyNotificationService's work
 * directly. Stored state carries across the slots within one test, so a slot already posted is
 * skipped on its next run.
 */
package com.studio.weather.services.notifications.daily;

import static com.studio.weather.NotifyTestSupport.text;
import static com.studio.weather.NotifyTestSupport.title;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;

import com.studio.weather.NotifyTestSupport;
import com.studio.weather.core.AppDataManager;
import com.studio.weather.core.local.database.AddressRepository;
import com.studio.weather.data.models.Address;
import com.studio.weather.receivers.AlarmMorningReceiver;
import com.studio.weather.settings.SettingsPreferences;
import com.studio.weather.utils.notification.ReminderScheduler;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"com.studio.weather", "common.utils"})
public class DailyNotificationServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final JobScheduler jobScheduler = app.getSystemService(JobScheduler.class);
    private ShadowAlarmManager alarms;
    private AddressRepository repository;

    @Before
    public void setUp() throws Exception {
        alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        repository = NotifyTestSupport.openStore(app);
        NotifyTestSupport.clearJobQueues();
        SettingsPreferences.setMorningNotificationTime(app, 7, 15);
        SettingsPreferences.setAfternoonNotificationTime(app, 17, 45);
    }

    @After
    public void tearDown() {
        AppDataManager.getInstance().detach(app);
    }

    private List<Notification> notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    /** Fires the daily alarm set for hour, then runs the job it enqueued. */
    private void fireAlarmAndRunJob(int hour) {
        // Every alarm with a matching trigger hour is fired, so the morning and afternoon alarms
        // are told apart by hour alone.
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(alarm.getTriggerAtMs());
            if (calendar.get(Calendar.HOUR_OF_DAY) == hour) {
                alarms.fireAlarm(alarm);
            }
        }
        // Idling lets the alarm's receiver run and enqueue the job.
        ShadowLooper.idleMainLooper();
        assertNotNull(jobScheduler.getPendingJob(1007));
        // The job is cancelled after the check, so the next call's getPendingJob sees only a newly
        // enqueued job. The work itself is then run directly.
        jobScheduler.cancelAll();
        Robolectric.setupService(DailyNotificationService.class).onHandleWork(new Intent());
    }

    @Test
    public void alarmsFollowStoredTimesAndStopWhenOff() {
        NotifyTestSupport.setClock(12, 0);
        SettingsPreferences.setDailyNotificationEnabled(app, true);
        ReminderScheduler.scheduleReminders(app);

        List<String> times = new ArrayList<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(alarm.getTriggerAtMs());
            // Each alarm becomes "day hour:minute" text, so both alarms can be compared as one
            // sorted list.
            times.add(calendar.get(Calendar.DAY_OF_MONTH) + " " + calendar.get(Calendar.HOUR_OF_DAY) + ":" + calendar.get(Calendar.MINUTE));
            // Both alarms must repeat every INTERVAL_DAY.
            assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
        }
        // The strings sort by their leading day number, so "3 17:45" comes before "4 7:15".
        Collections.sort(times);
        // 7:15 has passed at noon, so the morning alarm is tomorrow's.
        assertEquals(List.of("3 17:45", "4 7:15"), times);

        SettingsPreferences.setDailyNotificationEnabled(app, false);
        ReminderScheduler.cancelReminders(app);
        // Cancelling must remove both alarms.
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    @Test
    public void eachSlotPostsTheDayForecastOfItsPlacesOnce() {
        long now = NotifyTestSupport.setClock(7, 15);
        // Weather times are in seconds, here one hour before the set clock.
        NotifyTestSupport.place(repository, "Hanoi", NotifyTestSupport.weather(21, "Clear", now / 1000 - 3600));
        Address oslo = NotifyTestSupport.place(repository, "Oslo", NotifyTestSupport.weather(-2, "Snow", now / 1000 - 3600));
        // Only Oslo is chosen for the morning, so Hanoi must not be posted at 7:15.
        SettingsPreferences.setMorningNotificationLocations(app, new ArrayList<>(List.of(String.valueOf(oslo.getId()))));
        ReminderScheduler.scheduleReminders(app);

        fireAlarmAndRunJob(7);
        assertEquals(1, notifications().size());
        assertEquals("Oslo", title(notifications().get(0)));
        // The text is the day's summary followed by its high and low, as built from the stored
        // weather.
        assertEquals("Snow all day 2°C / -5°C", text(notifications().get(0)));

        // The same slot is not posted twice in a day.
        ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        fireAlarmAndRunJob(7);
        assertTrue(notifications().isEmpty());

        // No place chosen for the afternoon: the first place.
        NotifyTestSupport.setClock(17, 45);
        // After the clock moves to 17:45, firing the 17 o'clock alarm posts the afternoon slot.
        fireAlarmAndRunJob(17);
        assertEquals(1, notifications().size());
        assertEquals("Hanoi", title(notifications().get(0)));
        assertEquals("Clear all day 25°C / 18°C", text(notifications().get(0)));
    }

    @Test
    public void morningReceiverDoesNothingFromNoon() {
        // At 13:00 the morning receiver must leave no job pending.
        NotifyTestSupport.setClock(13, 0);
        new AlarmMorningReceiver().onReceive(app, new Intent());
        assertNull(jobScheduler.getPendingJob(1007));
    }
}
