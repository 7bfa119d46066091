/*
 * Checks WeatherNewsUtils' once-a-day news window by moving the clock Robolectric reports and
 * calling shouldShowNews. setClock always uses minute 30 of the same day, so the tests probe
 * 04:30, 05:30, 09:30 and 10:30. markNewsShownToday must block a second showing on the same day,
 * and the news switch must block news at any hour.
 */
package com.studio.weather.support;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.SystemClock;

import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
// The app's own classes read the clock that SystemClock.setCurrentTimeMillis sets.
@Config(instrumentedPackages = "com.studio.weather")
public class WeatherNewsUtilsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Calendar.getInstance uses the default time zone, so the hour is local time; fixing the
     * minute at 30 leaves the hour as the only thing that varies.
     */
    private static void setClock(int hourOfDay) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(2030, Calendar.MARCH, 3, hourOfDay, 30, 0);
        SystemClock.setCurrentTimeMillis(calendar.getTimeInMillis());
    }

    @Test
    public void newsShowsOnceADayBetweenFiveAndNine() {
        setClock(4);
        assertFalse(WeatherNewsUtils.shouldShowNews(context));
        setClock(5);
        assertTrue(WeatherNewsUtils.shouldShowNews(context));

        // Once news is marked as shown, 05:30 on the same day is refused.
        WeatherNewsUtils.markNewsShownToday(context);
        assertFalse(WeatherNewsUtils.shouldShowNews(context));

        // 10:30 is refused as well.
        setClock(10);
        assertFalse(WeatherNewsUtils.shouldShowNews(context));
    }

    @Test
    public void newsSwitchOffStopsNews() {
        setClock(9);
        // With the switch off, even 09:30 gets no news.
        WeatherNewsUtils.setNewsEnabled(context, false);
        assertFalse(WeatherNewsUtils.isNewsEnabled(context));
        assertFalse(WeatherNewsUtils.shouldShowNews(context));
    }
}
