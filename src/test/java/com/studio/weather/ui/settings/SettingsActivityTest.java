package com.studio.weather.ui.settings;

import static com.studio.weather.ui.settings.SettingsScreens.dialog;
import static com.studio.weather.ui.settings.SettingsScreens.places;
import static com.studio.weather.ui.settings.SettingsScreens.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.storevn.weather.pro.R;
import com.studio.weather.settings.SettingsPreferences;
import com.studio.weather.ui.dailynotification.SettingDailyNotificationActivity;
import com.studio.weather.ui.settings.alerts.AlertsSettingFragment;
import com.studio.weather.utils.WeatherUtils;

import common.utils.PrefUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.function.Function;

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
        List<Long> ids = places("Hanoi", "Paris");
        SettingsPreferences.setTemperatureUnit(APP, "F");
        SettingsPreferences.setTimeFormat(APP, "12h");
        SettingsPreferences.setOngoingNotificationAppearance(APP, "conditions");
        SettingsPreferences.setLocationDisplayed(APP, ids.get(1));
        SettingsPreferences.setDailyNotificationEnabled(APP, false);
        String unlock = WeatherUtils.getUnlockTypeValues()[1];
        SettingsPreferences.setUnlockType(APP, unlock);

        SettingsActivity activity = Robolectric.setupActivity(SettingsActivity.class);

        assertEquals(WeatherUtils.getTemperatureUnitLabels(APP)[List.of(WeatherUtils.getTemperatureUnitValues()).indexOf("F")], text(activity, R.id.tv_temperature_unit));
        assertEquals(WeatherUtils.getWindSpeedLabels(APP)[List.of(WeatherUtils.getWindSpeedValues()).indexOf("Kmh")], text(activity, R.id.tv_wind_speed_unit));
        assertEquals(WeatherUtils.getPressureLabels(APP)[List.of(WeatherUtils.getPressureValues()).indexOf("mBar")], text(activity, R.id.tv_pressure_unit));
        assertEquals(WeatherUtils.getPrecipitationLabels(APP)[List.of(WeatherUtils.getPrecipitationValues()).indexOf("mm")], text(activity, R.id.tv_precipitation_unit));
        assertEquals("12h", text(activity, R.id.tv_time_unit));
        assertEquals(WeatherUtils.getUnlockTypeLabels(APP)[1], text(activity, R.id.tv_unlock_style));
        assertEquals("Conditions", text(activity, R.id.tv_information_ongoing_notification));
        assertEquals("Paris", text(activity, R.id.tv_location_displayed));
        assertEquals("Off", text(activity, R.id.tv_daily_notification_status));
    }

    @Test
    public void eachUnitDialogStoresTheChoiceAndShowsItsLabel() {
        SettingsActivity activity = Robolectric.setupActivity(SettingsActivity.class);
        Object[][] rows = {
                {R.id.btn_wind_speed_unit, R.id.tv_wind_speed_unit, WeatherUtils.getWindSpeedValues(), WeatherUtils.getWindSpeedLabels(APP), (Function<android.content.Context, String>) SettingsPreferences::getWindSpeedUnit},
                {R.id.btn_pressure_unit, R.id.tv_pressure_unit, WeatherUtils.getPressureValues(), WeatherUtils.getPressureLabels(APP), (Function<android.content.Context, String>) SettingsPreferences::getPressureUnit},
                {R.id.btn_precipitation_unit, R.id.tv_precipitation_unit, WeatherUtils.getPrecipitationValues(), WeatherUtils.getPrecipitationLabels(APP), (Function<android.content.Context, String>) SettingsPreferences::getPrecipitationUnit},
                {R.id.btn_time_format, R.id.tv_time_unit, WeatherUtils.getTimeFormatLabels(), WeatherUtils.getTimeFormatLabels(), (Function<android.content.Context, String>) SettingsPreferences::getTimeFormat},
                {R.id.btn_daily_notification_unlock_type, R.id.tv_unlock_style, WeatherUtils.getUnlockTypeValues(), WeatherUtils.getUnlockTypeLabels(APP), (Function<android.content.Context, String>) SettingsPreferences::getUnlockType},
        };
        for (Object[] row : rows) {
            String[] values = (String[]) row[2];
            int last = values.length - 1;
            choose(activity, (int) row[0], last, DialogAction.POSITIVE);
            @SuppressWarnings("unchecked") Function<android.content.Context, String> stored = (Function<android.content.Context, String>) row[4];
            assertEquals(values[last], stored.apply(APP));
            assertEquals(((String[]) row[3])[last], text(activity, (int) row[1]));
        }
    }

    @Test
    public void temperatureIsStoredUnderBothKeys() {
        SettingsActivity activity = Robolectric.setupActivity(SettingsActivity.class);
        int f = List.of(WeatherUtils.getTemperatureUnitValues()).indexOf("F");
        choose(activity, R.id.btn_temperature_unit, f, DialogAction.POSITIVE);

        assertEquals("F", SettingsPreferences.getTemperatureUnit(APP));
        assertEquals("F", PrefUtils.getString(APP, ".TEMPERATURE_FORMAT", ""));
        assertEquals(WeatherUtils.getTemperatureUnitLabels(APP)[f], text(activity, R.id.tv_temperature_unit));
    }

    @Test
    public void cancelStoresNothing() {
        SettingsActivity activity = Robolectric.setupActivity(SettingsActivity.class);
        String label = text(activity, R.id.tv_temperature_unit);
        int f = List.of(WeatherUtils.getTemperatureUnitValues()).indexOf("F");
        choose(activity, R.id.btn_temperature_unit, f, DialogAction.NEGATIVE);

        assertEquals("C", SettingsPreferences.getTemperatureUnit(APP));
        assertEquals(label, text(activity, R.id.tv_temperature_unit));
        choose(activity, R.id.btn_information_ongoing_notification, 1, DialogAction.NEGATIVE);
        assertEquals("temperature", SettingsPreferences.getOngoingNotificationAppearance(APP));
    }

    @Test
    public void ongoingContentChoiceIsStoredAndShown() {
        SettingsActivity activity = Robolectric.setupActivity(SettingsActivity.class);
        choose(activity, R.id.btn_information_ongoing_notification, 1, DialogAction.POSITIVE);

        assertEquals("conditions", SettingsPreferences.getOngoingNotificationAppearance(APP));
        assertEquals("Conditions", text(activity, R.id.tv_information_ongoing_notification));
    }

    @Test
    public void placeRowListsThePlacesAndStoresTheChosenOne() {
        List<Long> ids = places("Hanoi", "Paris");
        SettingsActivity activity = Robolectric.setupActivity(SettingsActivity.class);
        assertEquals("Hanoi", text(activity, R.id.tv_location_displayed));

        activity.findViewById(R.id.btn_location_display).performClick();
        MaterialDialog dialog = dialog();
        tapRow(dialog, 1);

        assertEquals((long) ids.get(1), SettingsPreferences.getLocationDisplayed(APP));
        assertEquals("Paris", text(activity, R.id.tv_location_displayed));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void alertsRowShowsTheFragmentAndBackRestoresTheTitle() {
        SettingsActivity activity = Robolectric.setupActivity(SettingsActivity.class);
        activity.findViewById(R.id.btn_severe_alerts_setting).performClick();
        SettingsScreens.dialog();
        assertNotNull(activity.getSupportFragmentManager().findFragmentById(R.id.fr_fragment_container));
        assertEquals("Alerts", activity.getSupportActionBar().getTitle().toString());

        activity.onBackPressed();
        assertNull(activity.getSupportFragmentManager().findFragmentById(R.id.fr_fragment_container));
        assertEquals("Settings", activity.getSupportActionBar().getTitle().toString());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void dailyNotificationsRowOpensThatScreen() {
        SettingsActivity activity = Robolectric.setupActivity(SettingsActivity.class);
        activity.findViewById(R.id.btn_daily_notifications_setting).performClick();

        assertEquals(SettingDailyNotificationActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
