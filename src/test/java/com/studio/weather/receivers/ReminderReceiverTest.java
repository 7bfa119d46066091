/*
 * Checks the hourly weather check that NotificationScheduler sets up: firing its alarm should
 * start UpdateDataService and schedule only the alert jobs whose settings are on. setUp clears
 * JobIntentService's static queues so none left by earlier tests remain. fireWeatherCheck finds
 * the alarm by its intent action, asserts that it repeats hourly, fires it and drains the main
 * looper.
 */
package com.studio.weather.receivers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.job.JobScheduler;
import android.content.Context;

import com.studio.weather.NotifyTestSupport;
import com.studio.weather.services.UpdateDataService;
import com.studio.weather.settings.SettingsPreferences;
import com.studio.weather.utils.notification.NotificationScheduler;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ReminderReceiverTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final JobScheduler jobScheduler = app.getSystemService(JobScheduler.class);

    @Before
    public void setUp() throws Exception {
        NotifyTestSupport.clearJobQueues();
    }

    private void fireWeatherCheck() {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            // Only alarms whose pending intent carries ACTION_WEATHER_CHECK are fired; any other
            // scheduled alarms are left alone.
            if (ReminderReceiver.ACTION_WEATHER_CHECK.equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
                assertEquals(AlarmManager.INTERVAL_HOUR, alarm.getIntervalMs());
                alarms.fireAlarm(alarm);
            }
        }
        // Idling delivers the broadcast sent by the fired alarm to the receiver.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void hourlyCheckRefreshesPlacesAndStartsTheAlertJobsWhoseSettingsAreOn() {
        SettingsPreferences.setSevereAlertsEnabled(app, true);
        // Scheduling happens once; the second firing below reuses the same alarm.
        NotificationScheduler.schedule(app);

        // Clears the services recorded so far, so the next started service is the one the check
        // started.
        shadowOf(app).clearStartedServices();
        fireWeatherCheck();
        assertEquals(UpdateDataService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        // With severe alerts on, job 12 is pending and job 11 is not.
        assertNotNull(jobScheduler.getPendingJob(12));
        assertNull(jobScheduler.getPendingJob(11));

        // Cancelling all jobs first means the second firing's jobs come only from the new
        // settings: with rain and snow on and severe alerts off, job 11 is pending and job 12 is
        // not.
        jobScheduler.cancelAll();
        SettingsPreferences.setSevereAlertsEnabled(app, false);
        SettingsPreferences.setRainSnowAlarmEnabled(app, true);
        fireWeatherCheck();
        assertNull(jobScheduler.getPendingJob(12));
        assertNotNull(jobScheduler.getPendingJob(11));
    }
}
