/*
 * Checks SettingsPreferences' static setters and getters against Robolectric's application
 * context. It covers comma-separated place id lists, the two daily notification slots with their
 * defaults, removing a place from both slots' place lists, and the timeout on the stored OPA show
 * time. Each test writes through a setter and reads back through the matching getter, so each pair
 * must agree on key and format.
 */
package com.studio.weather.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.studio.weather.AppConfig;
import com.studio.weather.data.models.DailyNotification;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingsPreferencesTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void idListParsingStopsAtFirstBadToken() {
        // With nothing stored, the getter yields an empty list rather than null.
        assertEquals(Collections.emptyList(), SettingsPreferences.getSevereAlertsLocations(context));
        SettingsPreferences.setSevereAlertsLocations(context, "1,x,3");
        // Parsing keeps ids only up to the first token that is not a number: "1,x,3" gives just 1,
        // and 3 is lost after the bad "x".
        assertEquals(Collections.singletonList(1L), SettingsPreferences.getSevereAlertsLocations(context));
        SettingsPreferences.setRainSnowAlarmLocations(context, "4,5,");
        // A trailing comma adds no entry, so "4,5," gives 4 and 5.
        assertEquals(Arrays.asList(4L, 5L), SettingsPreferences.getRainSnowAlarmLocations(context));
        SettingsPreferences.setRainSnowAlarmLocations(context, "4, 5");
        // Tokens are not trimmed, so " 5" counts as a bad token and "4, 5" yields only 4.
        assertEquals(Collections.singletonList(4L), SettingsPreferences.getRainSnowAlarmLocations(context));
    }

    @Test
    public void dailyTimesDefaultAndUpdateOneSlot() {
        DailyNotification morning = SettingsPreferences.getMorningNotification(context);
        DailyNotification afternoon = SettingsPreferences.getAfternoonNotification(context);
        // These are the defaults before any time is set: hour 8 for the morning slot and hour 18
        // for the afternoon slot.
        assertEquals(8, morning.hours);
        assertEquals(18, afternoon.hours);

        SettingsPreferences.setAfternoonNotificationTime(context, 17, 45);
        afternoon = SettingsPreferences.getAfternoonNotification(context);
        assertEquals(17, afternoon.hours);
        assertEquals(45, afternoon.minutes);
        // Setting one slot leaves the other slot's stored hour as it was.
        assertEquals(8, SettingsPreferences.getMorningNotification(context).hours);
    }

    @Test
    public void removingPlaceClearsBothNotificationLists() {
        // "1" appears twice in the morning list, so the removal must drop every copy, not just the
        // first.
        SettingsPreferences.setMorningNotificationLocations(context, new ArrayList<>(Arrays.asList("1", "2", "1")));
        SettingsPreferences.setAfternoonNotificationLocations(context, new ArrayList<>(Arrays.asList("1", "3")));

        // A single call removes the id from both the morning and the afternoon list.
        SettingsPreferences.removeNotificationLocation(context, "1");

        assertEquals(Collections.singletonList("2"), SettingsPreferences.getMorningNotificationLocations(context));
        assertEquals(Collections.singletonList("3"), SettingsPreferences.getAfternoonNotificationLocations(context));
    }

    @Test
    public void opaShowTimeExpiresAfterTimeout() {
        // The timeout is read from AppConfig, so the test follows whatever value the config holds.
        long timeout = AppConfig.getConfig().getOpaTimeout();
        SettingsPreferences.setOpaShowTime(context, System.currentTimeMillis());
        assertFalse(SettingsPreferences.isOpaShowTimeExpired(context));
        // A show time 1000 ms older than the timeout counts as expired, while a show time of now
        // does not.
        SettingsPreferences.setOpaShowTime(context, System.currentTimeMillis() - timeout - 1000);
        assertTrue(SettingsPreferences.isOpaShowTimeExpired(context));
    }
}
