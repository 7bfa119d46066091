/*
 * Exercises SettingDailyNotificationActivity from the user's side: the times it shows, the time
 * pickers and their range checks, each slot's place dialog, and the main switch with its alarms
 * and notification-permission path. Tests seed SettingsPreferences, build the activity, click its
 * views, and then read back both the stored settings and the alarms the shadow AlarmManager holds.
 * SettingsScreens.enableClicks runs before each test. Its dialog, places and tapRow helpers read
 * the latest MaterialDialog, save places and tick rows.
 */
package com.studio.weather.ui.dailynotification;

import static com.studio.weather.ui.settings.SettingsScreens.dialog;
import static com.studio.weather.ui.settings.SettingsScreens.places;
import static com.studio.weather.ui.settings.SettingsScreens.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.storevn.weather.pro.R;
import com.studio.weather.data.models.DailyNotification;
import com.studio.weather.settings.SettingsPreferences;
import com.studio.weather.ui.settings.SettingsScreens;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SettingDailyNotificationActivityTest {
    private final Context APP = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws ReflectiveOperationException {
        SettingsScreens.enableClicks();
    }
    /**
     * A field initialiser, so the shadow is taken when the test instance is built, before setUp
     * runs.
     */
    private final ShadowAlarmManager alarms = shadowOf((AlarmManager) APP.getSystemService(Context.ALARM_SERVICE));

    private static String text(SettingDailyNotificationActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Opens the slot's time picker and sets the time. */
    private static void setTime(SettingDailyNotificationActivity activity, int row, int hours, int minutes) {
        activity.findViewById(row).performClick();
        // Idling lets posted work, such as showing the picker, run before the latest dialog is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(hours, minutes);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling again lets the activity handle the chosen time and show any refusal before the
        // caller checks it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void showsTheStoredTimesInTheChosenFormat() {
        // "12h" shows hours 1 to 12 with AM or PM, for example 18:30 as 06:30 PM and 7:05 as 07:05
        // AM.
        SettingsPreferences.setTimeFormat(APP, "12h");
        SettingsPreferences.setMorningNotificationTime(APP, 7, 5);
        SettingsPreferences.setAfternoonNotificationTime(APP, 18, 30);
        SettingDailyNotificationActivity activity = Robolectric.setupActivity(SettingDailyNotificationActivity.class);

        assertEquals("07:05 AM", text(activity, R.id.tv_morning_time));
        assertEquals("06:30 PM", text(activity, R.id.tv_afternoon_time));
        // The daily switch starts checked when its setting has not been stored.
        assertTrue(((androidx.appcompat.widget.SwitchCompat) activity.findViewById(R.id.switch_daily_notification)).isChecked());
    }

    @Test
    public void refusesAMorningTimeFromNoonAndAnAfternoonTimeBeforeIt() {
        SettingsPreferences.setTimeFormat(APP, "12h");
        SettingDailyNotificationActivity activity = Robolectric.setupActivity(SettingDailyNotificationActivity.class);

        // 12:00 is noon, outside the morning range, so a refusal dialog names the allowed span.
        setTime(activity, R.id.btn_setting_morning_time, 12, 0);
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("00:00 AM and 11:59 AM"));
        // 11:59 is before noon, outside the afternoon range.
        setTime(activity, R.id.btn_setting_afternoon_time, 11, 59);
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("00:00 PM and 11:59 PM"));

        DailyNotification morning = SettingsPreferences.getMorningNotification(APP);
        DailyNotification afternoon = SettingsPreferences.getAfternoonNotification(APP);
        // Both refusals leave the defaults 08:00 and 18:00 stored.
        assertEquals(List.of(8, 0, 18, 0), List.of(morning.hours, morning.minutes, afternoon.hours, afternoon.minutes));
        // The morning label keeps its old time too.
        assertEquals("08:00 AM", text(activity, R.id.tv_morning_time));
    }

    @Test
    public void anAcceptedTimeIsStoredAndTheRemindersRescheduled() {
        SettingsPreferences.setTimeFormat(APP, "24h");
        SettingDailyNotificationActivity activity = Robolectric.setupActivity(SettingDailyNotificationActivity.class);
        // Alarms scheduled while the activity started are cleared, so any alarm found later comes
        // from the time change.
        alarms.getScheduledAlarms().clear();

        setTime(activity, R.id.btn_setting_afternoon_time, 19, 45);

        DailyNotification afternoon = SettingsPreferences.getAfternoonNotification(APP);
        assertEquals(List.of(19, 45), List.of(afternoon.hours, afternoon.minutes));
        // In "24h" format the label shows 19:45 unchanged.
        assertEquals("19:45", text(activity, R.id.tv_afternoon_time));
        assertFalse(alarms.getScheduledAlarms().isEmpty());
    }

    @Test
    public void eachSlotsPlaceDialogStoresTheTickedPlaces() {
        // places saves the named places and returns their ids in the same order, so Hanoi comes
        // first and Paris second.
        List<Long> ids = places("Hanoi", "Paris");
        SettingDailyNotificationActivity activity = Robolectric.setupActivity(SettingDailyNotificationActivity.class);

        activity.findViewById(R.id.btn_afternoon_location).performClick();
        MaterialDialog dialog = dialog();
        // Row 1 is Paris, the second place.
        tapRow(dialog, 1);
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        activity.findViewById(R.id.btn_morning_location).performClick();
        dialog = dialog();
        tapRow(dialog, 0);
        // NEGATIVE closes the morning dialog without storing the ticked row, so the morning list
        // stays empty.
        dialog.getActionButton(DialogAction.NEGATIVE).performClick();

        // Place ids are stored as Strings, so the expected list holds Paris's id as text.
        assertEquals(new ArrayList<>(List.of(String.valueOf(ids.get(1)))), SettingsPreferences.getAfternoonNotificationLocations(APP));
        assertTrue(SettingsPreferences.getMorningNotificationLocations(APP).isEmpty());
    }

    @Test
    public void theSwitchStoresAndCancelsOrSchedulesTheReminders() {
        SettingDailyNotificationActivity activity = Robolectric.setupActivity(SettingDailyNotificationActivity.class);
        View overlay = activity.findViewById(R.id.view_morning_disable);

        // The switch starts on, so the first click turns it off and cancels every alarm.
        activity.findViewById(R.id.switch_daily_notification).performClick();
        assertFalse(SettingsPreferences.isDailyNotificationEnabled(APP));
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        // The overlay covers the slot rows while reminders are off and is gone while they are on.
        assertEquals(View.VISIBLE, overlay.getVisibility());

        activity.findViewById(R.id.switch_daily_notification).performClick();
        assertTrue(SettingsPreferences.isDailyNotificationEnabled(APP));
        assertFalse(alarms.getScheduledAlarms().isEmpty());
        assertEquals(View.GONE, overlay.getVisibility());
    }

    @Test
    public void whenNotificationsAreBlockedTheSwitchOffersTheAppSettings() {
        SettingsPreferences.setDailyNotificationEnabled(APP, false);
        // Notifications are blocked for the app at system level.
        shadowOf((NotificationManager) APP.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(false);
        SettingDailyNotificationActivity activity = Robolectric.setupActivity(SettingDailyNotificationActivity.class);
        SwitchCompat daily = activity.findViewById(R.id.switch_daily_notification);

        daily.performClick();
        MaterialDialog dialog = dialog();
        assertEquals(APP.getString(R.string.lbl_require_notification_enable), dialog.getContentView().getText().toString());
        // Turning on is refused: the stored flag and the switch stay off, and the overlay stays
        // visible.
        assertFalse(SettingsPreferences.isDailyNotificationEnabled(APP));
        assertFalse(daily.isChecked());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.view_morning_disable).getVisibility());

        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        // The dialog's positive button opens the app's details page in system settings.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());

        // allowed there, the switch turns on when the user comes back
        shadowOf((NotificationManager) APP.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(true);
        // The result code does not matter: on return the activity checks again and, since
        // notifications are now allowed, turns the switch and the setting on.
        shadowOf(activity).receiveResult(settings, android.app.Activity.RESULT_CANCELED, null);
        assertTrue(daily.isChecked());
        assertTrue(SettingsPreferences.isDailyNotificationEnabled(APP));
    }
}
