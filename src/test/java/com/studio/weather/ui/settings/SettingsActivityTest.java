/*
 * Robolectric tests of SettingsActivity's rows, each of which opens a MaterialDialog or another
 * screen. The tests check both the stored value, through SettingsPreferences or raw PrefUtils
 * keys, and the label the row shows. choose and SettingsScreens.tapRow drive a dialog by tapping a
 * list row and pressing a button, and places seeds stored addresses for the place rows.
 */
package com.studio.weather.ui.settings;

import static com.studio.weather.ui.settings.SettingsScreens.dialog;
import static com.studio.weather.ui.settings.SettingsScreens.places;
import static com.studio.weather.ui.settings.SettingsScreens.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.job.JobScheduler;
import android.content.Context;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.storevn.weather.pro.R;
import com.studio.weather.settings.SettingsPreferences;
import com.studio.weather.ui.dailynotification.SettingDailyNotificationActivity;
import com.studio.weather.ui.settings.alerts.AlertsSettingFragment;

import common.utils.PrefUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    private final Context APP = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws ReflectiveOperationException {
        SettingsScreens.enableClicks();
    }

    private static String text(SettingsActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Opens the row's dialog, taps the row at index and presses the given button. */
    private static void choose(SettingsActivity activity, int row, int index, DialogAction button) {
        activity.findViewById(row).performClick();
        MaterialDialog dialog = dialog();
        tapRow(dialog, index);
        dialog.getActionButton(button).performClick();
    }

    @Test
    public void opensShowingTheStoredSettings() {
        // Values are stored before the activity is set up, so the labels checked below come from
        // the activity reading stored settings at creation, not from any click.
        List<Long> ids = places("Hanoi", "Paris");
        SettingsPreferences.setTemperatureUnit(APP, "F");
        SettingsPreferences.setPressureUnit(APP, "inHg");
        SettingsPreferences.setTimeFormat(APP, "12h");
        SettingsPreferences.setUnlockType(APP, "slideRight");
        SettingsPreferences.setOngoingNotificationAppearance(APP, "conditions");
        SettingsPreferences.setLocationDisplayed(APP, ids.get(1));
        SettingsPreferences.setDailyNotificationEnabled(APP, false);

        SettingsActivity activity = Robolectric.setupActivity(SettingsActivity.class);

        int[] views = {R.id.tv_temperature_unit, R.id.tv_wind_speed_unit, R.id.tv_pressure_unit, R.id.tv_precipitation_unit,
                R.id.tv_time_unit, R.id.tv_unlock_style, R.id.tv_information_ongoing_notification, R.id.tv_location_displayed,
                R.id.tv_daily_notification_status};
        // Wind speed and precipitation were never set, so "km/h" and "mm" are the labels for their
        // defaults; the place label is the name for the stored id, Paris.
        String[] shown = {"°F", "km/h", "inHg", "mm", "12h", "Slide right", "Conditions", "Paris", "Off"};
        for (int i = 0; i < views.length; i++) {
            assertEquals(shown[i], text(activity, views[i]));
        }
    }

    @Test
    public void eachUnitDialogStoresTheChoiceAndShowsItsLabel() {
        SettingsActivity activity = Robolectric.setupActivity(SettingsActivity.class);
        // Each row holds the button id, label id, dialog row to tap, raw preference key, stored
        // value and shown label. For example, the first row taps row 1 of the temperature dialog,
        // stores "F" under temperature_unit and shows "°F".
        Object[][] rows = {
                {R.id.btn_temperature_unit, R.id.tv_temperature_unit, 1, "temperature_unit", "F", "°F"},
                {R.id.btn_wind_speed_unit, R.id.tv_wind_speed_unit, 2, "wind_speed_unit", "Ms", "m/s"},
                {R.id.btn_pressure_unit, R.id.tv_pressure_unit, 2, "pressure_unit", "mmHg", "mmHg"},
                {R.id.btn_precipitation_unit, R.id.tv_precipitation_unit, 1, "precipitation_unit", "in", "in"},
                {R.id.btn_time_format, R.id.tv_time_unit, 0, "time_format", "12h", "12h"},
                {R.id.btn_daily_notification_unlock_type, R.id.tv_unlock_style, 1, ".UNLOCK_TYPE", "slideRight", "Slide right"},
        };
        for (Object[] row : rows) {
            choose(activity, (int) row[0], (int) row[2], DialogAction.POSITIVE);
            // Reading the raw key checks where the value actually lands, which a
            // SettingsPreferences getter could hide if its key changed.
            assertEquals(row[4], PrefUtils.getString(APP, (String) row[3], ""));
            assertEquals(row[5], text(activity, (int) row[1]));
        }
        // The temperature choice is expected to fill .TEMPERATURE_FORMAT as well, so both keys
        // must hold "F" after the loop.
        assertEquals("F", PrefUtils.getString(APP, ".TEMPERATURE_FORMAT", ""));
    }

    @Test
    public void cancelStoresNothing() {
        SettingsActivity activity = Robolectric.setupActivity(SettingsActivity.class);
        choose(activity, R.id.btn_temperature_unit, 1, DialogAction.NEGATIVE);
        choose(activity, R.id.btn_information_ongoing_notification, 1, DialogAction.NEGATIVE);

        // The defaults, "C" and "temperature", are what must remain after both NEGATIVE presses.
        assertEquals("C", SettingsPreferences.getTemperatureUnit(APP));
        assertEquals("°C", text(activity, R.id.tv_temperature_unit));
        assertEquals("temperature", SettingsPreferences.getOngoingNotificationAppearance(APP));
    }

    @Test
    public void ongoingContentChoiceIsStoredShownAndRefreshesTheNotification() {
        SettingsPreferences.setOngoingNotificationEnabled(APP, true);
        SettingsActivity activity = Robolectric.setupActivity(SettingsActivity.class);
        JobScheduler jobs = (JobScheduler) APP.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // Jobs left pending from setup are cleared first, so any job found afterwards can only
        // come from the content choice.
        jobs.cancelAll();
        choose(activity, R.id.btn_information_ongoing_notification, 1, DialogAction.POSITIVE);

        assertEquals("conditions", SettingsPreferences.getOngoingNotificationAppearance(APP));
        assertEquals("Conditions", text(activity, R.id.tv_information_ongoing_notification));
        assertFalse(jobs.getAllPendingJobs().isEmpty());
    }

    @Test
    public void placeRowListsThePlacesAndStoresTheChosenOne() {
        List<Long> ids = places("Hanoi", "Paris");
        SettingsActivity activity = Robolectric.setupActivity(SettingsActivity.class);
        // With no place chosen, the first saved place, Hanoi, is shown.
        assertEquals("Hanoi", text(activity, R.id.tv_location_displayed));

        activity.findViewById(R.id.btn_location_display).performClick();
        MaterialDialog dialog = dialog();
        // No button is pressed here: tapping a row is expected to store the place, update the
        // label and dismiss the dialog at once.
        tapRow(dialog, 1);

        assertEquals((long) ids.get(1), SettingsPreferences.getLocationDisplayed(APP));
        assertEquals("Paris", text(activity, R.id.tv_location_displayed));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void alertsRowShowsTheFragmentAndBackRestoresTheTitle() {
        SettingsActivity activity = Robolectric.setupActivity(SettingsActivity.class);
        activity.findViewById(R.id.btn_severe_alerts_setting).performClick();
        // dialog() only idles the main looper so that the posted fragment transaction runs; its
        // return value is not needed.
        dialog();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fr_fragment_container) instanceof AlertsSettingFragment);
        assertEquals("Alerts", activity.getSupportActionBar().getTitle().toString());

        // While the alerts fragment is shown, back is expected to pop it rather than finish the
        // activity.
        activity.onBackPressed();
        assertNull(activity.getSupportFragmentManager().findFragmentById(R.id.fr_fragment_container));
        assertEquals("Settings", activity.getSupportActionBar().getTitle().toString());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void dailyNotificationsRowOpensThatScreenWhoseSwitchTheRowFollows() {
        SettingsActivity activity = Robolectric.setupActivity(SettingsActivity.class);
        activity.findViewById(R.id.btn_daily_notifications_setting).performClick();
        // getNextStartedActivity returns the intent Robolectric recorded, so no screen actually
        // opens.
        assertEquals(SettingDailyNotificationActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // text reads the TextView each time, so setting the preference directly, with no click or
        // resume, must already turn the label to "Off".
        assertEquals("On", text(activity, R.id.tv_daily_notification_status));
        SettingsPreferences.setDailyNotificationEnabled(APP, false);
        assertEquals("Off", text(activity, R.id.tv_daily_notification_status));
    }
}
