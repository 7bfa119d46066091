/*
 * Copies unit, time-format, lock-screen and notification choices from an AppSettings object into
 * SettingsPreferences a single time, and records the copy with a migrated flag.
 */
package com.studio.weather.settings;

import android.content.Context;

import com.studio.weather.data.models.AppSettings;

public class SettingsApplier {
  public static void applySettings(Context context, AppSettings appSettings) {
    if (context != null && appSettings != null) {

      // Once the flag is set, later calls return here, so choices the user changes after migration
      // are not overwritten.
      if (SettingsPreferences.isAppSettingsMigrated(context)) {
        return;
      }

      // Each of these setters posts a SettingChangedEvent, so one full run posts eight events.
      SettingsPreferences.setTemperatureUnit(context, appSettings.temperature);
      SettingsPreferences.setWindSpeedUnit(context, appSettings.windSpeed);
      SettingsPreferences.setPressureUnit(context, appSettings.pressure);
      SettingsPreferences.setPrecipitationUnit(context, appSettings.precipitation);

      SettingsPreferences.setTimeFormat(context, appSettings.timeFormat);

      SettingsPreferences.setLockScreenEnabled(context, appSettings.isLockScreen);
      SettingsPreferences.setOngoingNotificationEnabled(context, appSettings.isOngoingNotification);

      // daily settings
      SettingsPreferences.setDailyNotificationEnabled(context, appSettings.isDailyNotification);

      // The flag is written only after every value is copied, so a run that throws earlier copies
      // again on the next call.
      SettingsPreferences.setAppSettingsMigrated(context, true);
    }
  }
}
