/*
 * Robolectric tests of the severe-alerts and rain/snow settings screen, driven by real clicks.
 * openAlerts reaches the screen from SettingsActivity, and pickPlace taps one row of a place
 * dialog and presses a button. The assertions then read back SettingsPreferences and the row
 * labels. Places come from SettingsScreens.places, and the tests expect dialog row i to be the
 * i-th saved place.
 */
package com.studio.weather.ui.settings;

import static com.studio.weather.ui.settings.SettingsScreens.dialog;
import static com.studio.weather.ui.settings.SettingsScreens.places;
import static com.studio.weather.ui.settings.SettingsScreens.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.storevn.weather.pro.R;
import com.studio.weather.settings.SettingsPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AlertsSettingFragmentTest {
    private final Context APP = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws ReflectiveOperationException {
        // Resets ButterKnife's shared click guard, which an earlier test may have left off.
        SettingsScreens.enableClicks();
    }

    private View openAlerts() {
        SettingsActivity activity = Robolectric.setupActivity(SettingsActivity.class);
        activity.findViewById(R.id.btn_severe_alerts_setting).performClick();
        // The return value is not used; dialog() here only idles the main looper so that the
        // click's posted work, including the fragment transaction, runs before findFragmentById.
        dialog();
        return activity.getSupportFragmentManager().findFragmentById(R.id.fr_fragment_container).getView();
    }

    private static void pickPlace(View alerts, int row, int index, DialogAction button) {
        alerts.findViewById(row).performClick();
        MaterialDialog dialog = dialog();
        tapRow(dialog, index);
        dialog.getActionButton(button).performClick();
    }

    @Test
    public void storesWhatTheAlertServicesRead() {
        List<Long> ids = places("Hanoi", "Paris", "Oslo");
        View alerts = openAlerts();

        alerts.findViewById(R.id.switch_severe_alerts).performClick();
        alerts.findViewById(R.id.switch_rain_snow).performClick();
        assertTrue(SettingsPreferences.isSevereAlertsEnabled(APP));
        assertTrue(SettingsPreferences.isRainSnowAlarmEnabled(APP));

        // Each call reopens the dialog, so the second call starts from the stored Oslo and tapping
        // Hanoi adds it. The expected list is ids 0 then 2, in place order rather than tap order.
        pickPlace(alerts, R.id.btn_severe_alerts_locations, 2, DialogAction.POSITIVE);
        pickPlace(alerts, R.id.btn_severe_alerts_locations, 0, DialogAction.POSITIVE);
        assertEquals(List.of(ids.get(0), ids.get(2)), SettingsPreferences.getSevereAlertsLocations(APP));
        assertEquals("Hanoi, Oslo", ((TextView) alerts.findViewById(R.id.tv_severe_alerts_locations)).getText().toString());

        pickPlace(alerts, R.id.btn_rain_snow_locations, 1, DialogAction.POSITIVE);
        assertEquals(List.of(ids.get(1)), SettingsPreferences.getRainSnowAlarmLocations(APP));

        alerts.findViewById(R.id.btn_rain_snow_chance).performClick();
        MaterialDialog chance = dialog();
        // Row 5 of the chance dialog is expected to store "60"; the cancel test shows "40" as the
        // value when nothing has been chosen.
        tapRow(chance, 5);
        chance.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals("60", SettingsPreferences.getRainSnowChanceOfPrecipitation(APP));
        assertEquals("60%", ((TextView) alerts.findViewById(R.id.tv_rain_snow_chance)).getText().toString());

        alerts.findViewById(R.id.switch_severe_alerts).performClick();
        assertFalse(SettingsPreferences.isSevereAlertsEnabled(APP));
    }

    @Test
    public void cancelKeepsTheStoredPlacesAndThreshold() {
        // Nothing has been chosen yet, so the rain/snow list starts empty and the threshold starts
        // at "40".
        places("Hanoi", "Paris");
        View alerts = openAlerts();

        // NEGATIVE on both dialogs must throw away the row taps made inside them.
        pickPlace(alerts, R.id.btn_rain_snow_locations, 1, DialogAction.NEGATIVE);
        alerts.findViewById(R.id.btn_rain_snow_chance).performClick();
        MaterialDialog chance = dialog();
        tapRow(chance, 0);
        chance.getActionButton(DialogAction.NEGATIVE).performClick();

        assertTrue(SettingsPreferences.getRainSnowAlarmLocations(APP).isEmpty());
        assertEquals("40", SettingsPreferences.getRainSnowChanceOfPrecipitation(APP));
    }
}
