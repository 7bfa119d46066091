/*
 * Helpers for the notification tests: they reset JobIntentService's static queues, open the store,
 * add places with optional forecast JSON, set the clock and run job work off the main thread while
 * the main looper is drained. place needs the repository that openStore returns, so openStore
 * comes first. clearJobQueues has to run before the test enqueues any work.
 */
package com.studio.weather;

import android.app.Notification;
import android.content.Context;
import android.os.SystemClock;

import com.studio.weather.core.AppDataManager;
import com.studio.weather.core.local.database.AddressRepository;
import com.studio.weather.data.models.Address;

import androidx.core.app.JobIntentService;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.Locale;
import java.util.Map;

import org.robolectric.shadows.ShadowLooper;

/**
 * Places, forecasts and the clock for the notification, news and lock-screen tests.
 */
public class NotifyTestSupport {

    /**
     * JobIntentService keeps its queues, with the JobScheduler of the first test's application, in
     * a static map: a new test gets fresh ones.
     */
    public static void clearJobQueues() throws ReflectiveOperationException {
        // The field is private, so setAccessible is needed before get(null) can read it as a
        // static.
        Field queues = JobIntentService.class.getDeclaredField("sClassWorkEnqueuer");
        queues.setAccessible(true);
        ((Map<?, ?>) queues.get(null)).clear();
    }

    /**
     * The context is attached to the AppDataManager singleton before its repository is read.
     */
    public static AddressRepository openStore(Context context) {
        AppDataManager.getInstance().attach(context);
        return AppDataManager.getInstance().getRepository();
    }

    /** A stored place, with the given forecast JSON when not null. */
    public static Address place(AddressRepository repository, String name, String weatherJson) {
        // Every place is saved at the same coordinates with an empty country; only the name
        // differs.
        Address address = new Address(name, "", 21.03, 105.85);
        repository.saveAddress(address);
        // A null JSON leaves the place with no stored forecast.
        if (weatherJson != null) {
            repository.saveWeather(address.getId(), weatherJson);
        }
        return address;
    }

    /** A forecast in the weather service's form: now, and one day starting at dayTime (s). */
    public static String weather(double temperature, String summary, long dayTime) {
        // Locale.US keeps the decimal point a dot whatever the default locale is. For example,
        // weather(20.0, "Clear", 1000) gives a current temperature of 20.0 and a single day at
        // time 1000 summarised "Clear all day", with a max of 24.0 and a min of 17.0. The summary
        // is inserted as is, so it must hold no double quote or backslash.
        return String.format(Locale.US, "{\"timezone\":\"UTC\",\"offset\":0,\"currently\":{\"summary\":\"%s\","
                        + "\"temperature\":%.1f},\"daily\":{\"data\":[{\"time\":%d,\"summary\":\"%s all day\","
                        + "\"temperatureMax\":%.1f,\"temperatureMin\":%.1f}]}}",
                summary, temperature, dayTime, summary, temperature + 4, temperature - 3);
    }

    /** Sets the app's clock to today at hour:minute and returns that time. */
    public static long setClock(int hour, int minute) {
        Calendar calendar = Calendar.getInstance();
        // The date is fixed rather than taken from today, and seconds are zero; only the hour and
        // minute vary between calls.
        calendar.set(2030, Calendar.MARCH, 3, hour, minute, 0);
        SystemClock.setCurrentTimeMillis(calendar.getTimeInMillis());
        // Returns the same millis it set, so a test can compare times the app stored against it.
        return calendar.getTimeInMillis();
    }

    /** Runs a job's work on a worker thread, as JobIntentService does, while the main looper runs. */
    public static void runWork(Runnable work) throws InterruptedException {
        // While the worker is alive, the main looper is drained every 10 ms, so work that posts to
        // the main thread and waits for it can go on. The final idle runs whatever the worker
        // posted just before it ended.
        Thread thread = new Thread(work);
        thread.start();
        while (thread.isAlive()) {
            ShadowLooper.idleMainLooper();
            thread.join(10);
        }
        ShadowLooper.idleMainLooper();
    }

    public static String title(Notification notification) {
        // String.valueOf turns a missing title into the text "null" rather than throwing; text
        // below behaves the same way.
        return String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TITLE));
    }

    public static String text(Notification notification) {
        return String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT));
    }
}
