/*
 * Reads and writes app settings as key-value pairs through PrefUtils, holding each value as a
 * plain string, boolean, int or long, a comma-separated id list, or JSON text. Each getter passes
 * its own fallback default, so callers get a usable value before anything has been stored. Morning
 * and afternoon notification times share one JSON object, and each of its four readers and writers
 * first seeds 8:00 and 18:00 when the stored string is empty. The id-list and JSON helpers catch
 * failures, log them, and return an empty list or a default-constructed object instead of
 * throwing.
 */
package com.studio.weather.settings;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;

import common.utils.LogUtils2;
import common.utils.PrefUtils;

import com.studio.weather.AppConfig;
import com.studio.weather.core.events.AddressEvent;
import com.studio.weather.core.events.AddressEventType;
import com.studio.weather.core.events.SettingChangedEvent;
import com.studio.weather.core.events.SettingEventType;
import com.studio.weather.data.models.DailyNotification;
import com.studio.weather.permission.RadarConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Static accessors over PrefUtils keys. The setters for units, time format, lock screen, and
 * ongoing and daily notifications post a SettingChangedEvent to EventBus after writing.
 * setCurrentLocationEnabled passes two AddressEvents; the other setters only write.
 */
public class SettingsPreferences {

  public static void setTemperatureUnit(Context context, String unit) {
    PrefUtils.putString(context, "temperature_unit", unit);
    EventBus.getDefault().post(new SettingChangedEvent(SettingEventType.TEMPERATURE_UNIT_CHANGED));
  }

  public static boolean isTemperatureFahrenheit(Context context) {
    // Only the exact string "F" counts as Fahrenheit, so the default "C", a lowercase "f" or any
    // other value gives false.
    return getTemperatureUnit(context).equals("F");
  }

  public static String getTemperatureUnit(Context context) {
    return PrefUtils.getString(context, "temperature_unit", "C");
  }

  public static void setWindSpeedUnit(Context context, String unit) {
    PrefUtils.putString(context, "wind_speed_unit", unit);
    EventBus.getDefault().post(new SettingChangedEvent(SettingEventType.WIND_SPEED_UNIT_CHANGED));
  }

  public static String getWindSpeedUnit(Context context) {
    return PrefUtils.getString(context, "wind_speed_unit", "Kmh");
  }

  public static void setPressureUnit(Context context, String unit) {
    PrefUtils.putString(context, "pressure_unit", unit);
    EventBus.getDefault().post(new SettingChangedEvent(SettingEventType.PRESSURE_FORMAT_CHANGED));
  }

  public static String getPressureUnit(Context context) {
    return PrefUtils.getString(context, "pressure_unit", "mBar");
  }

  public static void setPrecipitationUnit(Context context, String unit) {
    PrefUtils.putString(context, "precipitation_unit", unit);
    EventBus.getDefault().post(new SettingChangedEvent(SettingEventType.PRECIPITATION_FORMAT_CHANGED));
  }

  public static String getPrecipitationUnit(Context context) {
    return PrefUtils.getString(context, "precipitation_unit", "mm");
  }

  public static void setTimeFormat(Context context, String value) {
    PrefUtils.putString(context, "time_format", value);

    // The event is posted after the write, so a subscriber that reads the setting back while
    // handling it sees the new value.
    EventBus.getDefault().post(new SettingChangedEvent(SettingEventType.TIME_FORMAT_CHANGED));
  }

  public static String getTimeFormat(Context context) {
    return PrefUtils.getString(context, "time_format", "24h");
  }

  public static boolean isTimeFormat12h(Context context) {
    // Only the exact string "12h" selects the 12-hour clock, and the default "24h" gives false.
    return getTimeFormat(context).equals("12h");
  }

  public static void setLockScreenEnabled(Context context, boolean value) {
    PrefUtils.putBoolean(context, "lock_screen_enable", value);
    EventBus.getDefault().post(new SettingChangedEvent(SettingEventType.LOCK_SCREEN_ENABLE));
  }

  public static boolean isLockScreenEnabled(Context context) {
    return PrefUtils.getBoolean(context, "lock_screen_enable", false);
  }

  public static void setFirstSettings(Context context, boolean value) {
    PrefUtils.putBoolean(context, ".FIRST_SETTINGS", value);
  }

  public static boolean isFirstSettings(Context context) {
    // Defaults to true, so it reports a first run until something stores false.
    return PrefUtils.getBoolean(context, ".FIRST_SETTINGS", true);
  }

  public static void setFirstTimeUseApp(Context context, boolean value) {
    PrefUtils.putBoolean(context, ".FIRST_TIME_USE_APP", value);
  }

  public static boolean isFirstTimeUseApp(Context context) {
    return PrefUtils.getBoolean(context, ".FIRST_TIME_USE_APP", true);
  }

  public static void setUnlockType(Context context, String value) {
    PrefUtils.putString(context, ".UNLOCK_TYPE", value);
  }

  public static String getUnlockType(Context context) {
    return PrefUtils.getString(context, ".UNLOCK_TYPE", "slideUpward");
  }

  public static void setWeatherLanguage(Context context, String value) {
    LogUtils2.debug("language: " + value);
    PrefUtils.putString(context, "weather_language", value);
  }

  /**
   * The device language is used only as the fallback, and any value stored by setWeatherLanguage
   * takes priority over it.
   */
  public static String getWeatherLanguage(Context context) {
    String currentLanguage;
    try {
      Configuration config = context.getResources().getConfiguration();

      Locale currentLocale;

      // From API 24 the configuration holds a list of locales, and entry 0 is the user's top
      // choice. Older versions expose only the single config.locale field.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        currentLocale = config.getLocales().get(0);
      }
      else {
        currentLocale = config.locale;
      }

      currentLanguage = currentLocale.getLanguage(); // current device language
    }
    catch (Exception ex) {
      ex.printStackTrace();
      currentLanguage = "en";
    }

    // Because the device language is only the default, changing the device language has no effect
    // once a value has been stored.
    return PrefUtils.getString(context, "weather_language", currentLanguage);
  }

  public static void setApiKey(Context context, String value) {
    PrefUtils.putString(context, ".API_KEY", value);
  }

  public static String getApiKey(Context context) {
    return PrefUtils.getString(context, ".API_KEY", "");
  }

  public static void setLocationDisplayed(Context context, long value) {
    PrefUtils.putLong(context, ".LOCATION_DISPLAYED", value);
  }

  public static long getLocationDisplayed(Context context) {
    // Returns 0 when no location id has been stored.
    return PrefUtils.getLong(context, ".LOCATION_DISPLAYED", 0L);
  }

  public static void setCurrentLocationEnabled(Context context, boolean value) {
    PrefUtils.putBoolean(context, ".CURRENT_LOCATION_ENABLE", value);

    EventBus.getDefault().post(new AddressEvent(AddressEventType.ADDRESS_LIST_CHANGED));
    EventBus.getDefault().post(new AddressEvent(AddressEventType.CURRENT_LOCATION_ENABLE));
  }

  public static boolean isCurrentLocationEnabled(Context context) {
    // Defaults to true, so the current location counts as enabled until it is switched off.
    return PrefUtils.getBoolean(context, ".CURRENT_LOCATION_ENABLE", true);
  }

  public static void setFlagPushDailyNotification(Context context, String value) {
    PrefUtils.putString(context, ".FLAG_PUSH_DAILY_NOTIFICATION", value);
  }

  /**
   * True only when the stored flag equals value exactly. Before any flag is stored the comparison
   * is against an empty string, so any non-empty value gives false, and a null value always gives
   * false.
   */
  public static boolean isPushDailyNotificationFlag(Context context, String value) {
    return PrefUtils
        .getString(
            context,
            ".FLAG_PUSH_DAILY_NOTIFICATION",
            ""
        ).equals(
            value
        );
  }

  public static void setSevereAlertsLocations(Context context, String value) {
    PrefUtils.putString(context, "severe_alerts_locations", value);
  }

  public static List<Long> getSevereAlertsLocations(Context context) {
    return parseLongList(context, "severe_alerts_locations");
  }

  /**
   * Splits the stored text on commas and parses each token as a long, so "12,34" gives [12, 34]. A
   * token that fails to parse stops the loop, the exception is logged, and the caller gets only
   * the ids parsed before it: "12,x,34" gives [12] and "12, 34" gives [12]. A trailing comma is
   * dropped by split, so "12,34," still gives [12, 34].
   */
  private static List<Long> parseLongList(Context context, String key) {
    List<Long> list = new ArrayList<>();

    try {
      String locationIds = PrefUtils.getString(context, key, "");
      // The empty check matters because "".split(",") gives one empty token, which would fail
      // Long.parseLong and log an exception on every read of an unset key.
      if (!locationIds.isEmpty()) {
        String[] tokens = locationIds.split(",");
        for (String token : tokens) {
          list.add(Long.parseLong(token));
        }
      }
    }
    catch (Exception e) {
      LogUtils2.logException(e);
    }

    return list;
  }

  public static void setSevereAlertsEnabled(Context context, boolean enable) {
    PrefUtils.putBoolean(context, "severe_alerts_enable", enable);
  }

  public static boolean isSevereAlertsEnabled(Context context) {
    return PrefUtils.getBoolean(context, "severe_alerts_enable", false);
  }

  public static void setRainSnowChanceOfPrecipitation(Context context, String
      percentOfPrecipitation) {
    PrefUtils.putString(context, "rain_snow_chance_of_precipitation", percentOfPrecipitation);
  }

  public static String getRainSnowChanceOfPrecipitation(Context context) {
    // A percentage kept as a string, defaulting to "40".
    return PrefUtils.getString(context, "rain_snow_chance_of_precipitation", "40");
  }

  public static void setRainSnowAlarmLocations(Context context, String rainSnowAlarmLocations) {
    PrefUtils.putString(context, "rain_snow_alarm_locations", rainSnowAlarmLocations);
  }

  public static List<Long> getRainSnowAlarmLocations(Context context) {
    return parseLongList(context, "rain_snow_alarm_locations");
  }

  public static void setRainSnowAlarmEnabled(Context context, boolean enable) {
    PrefUtils.putBoolean(context, "rain_snow_alarm_enable", enable);
  }

  public static boolean isRainSnowAlarmEnabled(Context context) {
    return PrefUtils.getBoolean(context, "rain_snow_alarm_enable", false);
  }

  public static void setOngoingNotificationAppearance(Context context, String value) {
    PrefUtils.putString(context, "notification_appear_on_ongoing_notification", value);
  }

  public static String getOngoingNotificationAppearance(Context context) {
    // Defaults to "temperature" when no appearance is stored.
    return PrefUtils.getString(context, "notification_appear_on_ongoing_notification", "temperature");
  }

  public static void setOngoingNotificationEnabled(Context context, boolean enable) {
    PrefUtils.putBoolean(context, "ongoing_notification_enable", enable);
    EventBus.getDefault().post(new SettingChangedEvent(SettingEventType.ONGOING_NOTIFICATION_ENABLE));
  }

  public static boolean isOngoingNotificationEnabled(Context context) {
    // Ongoing notification defaults to off, while the daily notification below defaults to on.
    return PrefUtils.getBoolean(context, "ongoing_notification_enable", false);
  }

  public static void setDailyNotificationEnabled(Context context, boolean enable) {
    PrefUtils.putBoolean(context, "daily_notification_enable", enable);
    EventBus.getDefault().post(new SettingChangedEvent(SettingEventType.DAILY_NOTIFICATION_ENABLE));
  }

  public static boolean isDailyNotificationEnabled(Context context) {
    return PrefUtils.getBoolean(context, "daily_notification_enable", true);
  }

  /**
   * Removes a location from both the morning and the afternoon notification lists.
   */
  public static void removeNotificationLocation(Context context, String location) {
    // Both key strings must match, character for character, the keys used by the morning and
    // afternoon list setters and getters, or removal touches a different entry.
    removeFromLocationList(context, location, ".MORNING_NOTIFICATION_LOCATIONS");
    removeFromLocationList(context, location, ".AFTERNOON_NOTIFICATION_LOCATIONS ");
  }

  /**
   * Rebuilds the array keeping only entries not equal to location, so every duplicate of it is
   * removed. A missing key reads as "[]" and writes "[]" back. A null location matches nothing and
   * leaves the list unchanged.
   */
  private static void removeFromLocationList(Context context, String location, String key) {
    try {
      String data = PrefUtils.getString(context, key, "[]");
      JSONArray array = new JSONArray(data);
      JSONArray remaining = new JSONArray();

      for (int i = 0; i < array.length(); i++) {
        if (!array.getString(i).equals(location)) {
          remaining.put(array.getString(i));
        }
      }

      // The list is written back even when nothing matched. A parse failure skips this write and
      // leaves the stored text as it was.
      PrefUtils.putString(context, key, remaining.toString());
    }
    catch (Exception e) {
      LogUtils2.logException(e);
    }
  }

  /**
   * Replaces the whole stored list, keeping order and duplicates. A null list throws inside the
   * try, which logs it and stores nothing.
   */
  public static void setMorningNotificationLocations(Context context, ArrayList<String> list) {
    try {
      // Daily notification
      JSONArray array = new JSONArray();
      for (int i = 0; i < list.size(); i++) {
        array.put(list.get(i));
      }
      String data = array.toString();
      PrefUtils.putString(
          context,
          ".MORNING_NOTIFICATION_LOCATIONS",
          data
      );
    }
    catch (Exception e) {
      LogUtils2.logException(e);
    }
  }

  /**
   * Missing data reads as "[]", giving an empty list. Malformed JSON is logged and returns
   * whatever names were added before the failure.
   */
  public static ArrayList<String> getMorningNotificationLocations(Context context) {
    ArrayList<String> names = new ArrayList<>();

    try {
      String data = PrefUtils.getString(
          context,
          ".MORNING_NOTIFICATION_LOCATIONS",
          "[]"
      );
      JSONArray array = new JSONArray(data);

      for (int i = 0; i < array.length(); i++) {
        names.add(array.getString(i));
      }
    }
    catch (Exception e) {
      LogUtils2.logException(e);
    }

    return names;
  }

  /**
   * Read-modify-write of the shared JSON object, so the "morning" entry is kept as it was. Hours
   * and minutes are stored without any range check.
   */
  public static void setAfternoonNotificationTime(Context context, int hours, int minutes) {
    try {
      // Daily notification
      String data = PrefUtils
          .getString(
              context,
              ".DAILY_NOTIFICATION_SETTINGS",
              ""
          );

      // After seeding, the text is read again so the edit starts from the seeded defaults. If
      // seeding failed, data is still empty, new JSONObject("") throws, and the error is logged
      // with nothing written.
      if (data.isEmpty()) {
        putDefaultDailyNotificationSettings(context);

        data = PrefUtils
            .getString(
                context,
                ".DAILY_NOTIFICATION_SETTINGS",
                ""
            );
      }

      JSONObject root = new JSONObject(data);

      // getJSONObject throws if "afternoon" is missing, which ends the call with a logged error
      // and no write.
      JSONObject afternoon = root.getJSONObject("afternoon");
      afternoon.put("hours", hours);
      afternoon.put("minutes", minutes);

      root.put("afternoon", afternoon);

      // The whole root is stored, so both entries persist together.
      PrefUtils.putString(context, ".DAILY_NOTIFICATION_SETTINGS", root.toString());
    }
    catch (Exception e) {
      LogUtils2.logException(e);
    }
  }

  /**
   * Same read-modify-write as the afternoon setter, here updating only the "morning" entry.
   */
  public static void setMorningNotificationTime(Context context, int hours, int minutes) {
    try {
      // Daily notification
      String data = PrefUtils
          .getString(
              context,
              ".DAILY_NOTIFICATION_SETTINGS",
              ""
          );

      if (data.isEmpty()) {
        putDefaultDailyNotificationSettings(context);

        data = PrefUtils
            .getString(
                context,
                ".DAILY_NOTIFICATION_SETTINGS",
                ""
            );
      }

      JSONObject root = new JSONObject(data);

      JSONObject morning = root.getJSONObject("morning");
      morning.put("hours", hours);
      morning.put("minutes", minutes);

      root.put("morning", morning);

      PrefUtils.putString(context, ".DAILY_NOTIFICATION_SETTINGS", root.toString());
    }
    catch (Exception e) {
      LogUtils2.logException(e);
    }
  }

  /**
   * Stores the list under the same key, trailing characters included, that
   * getAfternoonNotificationLocations and removeNotificationLocation use.
   */
  public static void setAfternoonNotificationLocations(Context context, ArrayList<String> list) {
    try {
      // Daily notification
      JSONArray array = new JSONArray();
      for (int i = 0; i < list.size(); i++) {
        array.put(list.get(i));
      }
      String data = array.toString();
      PrefUtils.putString(
          context,
          ".AFTERNOON_NOTIFICATION_LOCATIONS ",
          data
      );
    }
    catch (Exception e) {
      LogUtils2.logException(e);
    }
  }

  /**
   * Writes {"morning":{"hours":8,"minutes":0},"afternoon":{"hours":18,"minutes":0}}, overwriting
   * any existing value under the key, so callers invoke it only when the stored text is empty.
   */
  private static void putDefaultDailyNotificationSettings(Context context) {
    try {
      JSONObject root = new JSONObject();

      JSONObject morning = new JSONObject();
      JSONObject afternoon = new JSONObject();

      morning.put("hours", 8);
      morning.put("minutes", 0);

      afternoon.put("hours", 18);
      afternoon.put("minutes", 0);

      root.put("morning", morning);
      root.put("afternoon", afternoon);

      PrefUtils.putString(context, ".DAILY_NOTIFICATION_SETTINGS", root.toString());
    }
    catch (Exception e) {
      LogUtils2.logException(e);
    }
  }

  /**
   * Get afternoon daily notification.
   *
   * @return DailyNotification
   */
  public static DailyNotification getAfternoonNotification(Context context) {
    // The object is returned even on failure. If the read throws before any field is set it is
    // returned as constructed, and if it throws after hours are read it carries hours but
    // unchanged minutes.
    DailyNotification notification = new DailyNotification();

    try {
      String data = PrefUtils
          .getString(
              context,
              ".DAILY_NOTIFICATION_SETTINGS",
              ""
          );

      if (data.isEmpty()) {
        putDefaultDailyNotificationSettings(context);

        data = PrefUtils
            .getString(
                context,
                ".DAILY_NOTIFICATION_SETTINGS",
                ""
            );
      }

      // With nothing stored yet, seeding makes this parse yield 18 hours and 0 minutes.
      JSONObject root = new JSONObject(data);

      JSONObject afternoon = root.getJSONObject("afternoon");
      notification.hours = afternoon.getInt("hours");
      notification.minutes = afternoon.getInt("minutes");
    }
    catch (Exception e) {
      LogUtils2.logException(e);
    }

    return notification;
  }

  /**
   * Get morning daily notification.
   *
   * @return DailyNotification
   */
  public static DailyNotification getMorningNotification(Context context) {
    // Same fallback as the afternoon getter. With nothing stored, seeding makes the result 8 hours
    // and 0 minutes.
    DailyNotification notification = new DailyNotification();

    try {
      String data = PrefUtils
          .getString(
              context,
              ".DAILY_NOTIFICATION_SETTINGS",
              ""
          );

      if (data.isEmpty()) {
        putDefaultDailyNotificationSettings(context);

        data = PrefUtils
            .getString(
                context,
                ".DAILY_NOTIFICATION_SETTINGS",
                ""
            );
      }

      JSONObject root = new JSONObject(data);

      JSONObject morning = root.getJSONObject("morning");
      notification.hours = morning.getInt("hours");
      notification.minutes = morning.getInt("minutes");
    }
    catch (Exception e) {
      LogUtils2.logException(e);
    }

    return notification;
  }

  /**
   * Get afternoon notification locations.
   *
   * @return List string name
   */
  public static ArrayList<String> getAfternoonNotificationLocations(Context context) {
    // Missing data gives an empty list. A parse failure is logged and returns whatever names were
    // read before it.
    ArrayList<String> names = new ArrayList<>();
    try {
      String data = PrefUtils.getString(
          context,
          ".AFTERNOON_NOTIFICATION_LOCATIONS ",
          "[]"
      );
      JSONArray array = new JSONArray(data);

      for (int i = 0; i < array.length(); i++) {
        names.add(array.getString(i));
      }
    }
    catch (Exception e) {
      LogUtils2.logException(e);
    }
    return names;
  }

  public static boolean isLocationPermissionDoNotAskAgain(Context context) {
    // Defaults to false until the do-not-ask-again choice is recorded.
    return PrefUtils.getBoolean(context, "pref_location_permission_do_not_asked_again", false);
  }

  public static void setLocationPermissionDoNotAskAgain(Context context, boolean value) {
    PrefUtils.putBoolean(context, "pref_location_permission_do_not_asked_again", value);
  }

  /**
   * Expired when the time elapsed since the stored start is strictly greater than the configured
   * timeout, compared as a millisecond difference. For example, with a start of 1,000,000 and a
   * timeout of 60,000, it turns true once now passes 1,060,000. With nothing stored the start is
   * 0, so the elapsed time is the full epoch time and the result is true unless the timeout is
   * larger.
   */
  public static boolean isOpaShowTimeExpired(Context context) {
    long startShowOpaTime = PrefUtils.getLong(context, "OPA_SHOW_TIME", 0L);
    return System.currentTimeMillis() - startShowOpaTime
        >
        AppConfig.getConfig().getOpaTimeout();
  }

  /**
   * Callers pass a System.currentTimeMillis() value so the subtraction in isOpaShowTimeExpired
   * compares like units.
   */
  public static void setOpaShowTime(Context context, long time) {
    PrefUtils.putLong(context, "OPA_SHOW_TIME", time);
  }

  public static void setRadarLayerType(Context context, String value) {
    PrefUtils.putString(context, ".RADAR_LAYER_TYPE", value);
  }

  public static String getRadarLayerType(Context context) {
    // Falls back to RadarConfig.DEFAULT_LAYER_TYPE when no layer type is stored.
    return PrefUtils.getString(context, ".RADAR_LAYER_TYPE", RadarConfig.DEFAULT_LAYER_TYPE);
  }

  public static void setShowDialogGetProVersion(Context context, boolean value) {
    PrefUtils.putBoolean(context, ".SHOW_DIALOG_GET_PRO_VERSION", value);
  }

  public static boolean isShowDialogGetProVersion(Context context) {
    // Each show-dialog flag defaults to true, so the dialog is shown until false is stored.
    return PrefUtils.getBoolean(context, ".SHOW_DIALOG_GET_PRO_VERSION", true);
  }

  public static void setShowDialogEnableGps(Context context, boolean value) {
    PrefUtils.putBoolean(context, ".SHOW_DIALOG_ENABLE_GPS", value);
  }

  public static boolean isShowDialogEnableGps(Context context) {
    return PrefUtils.getBoolean(context, ".SHOW_DIALOG_ENABLE_GPS", true);
  }

  public static void setShowDialogRateApp(Context context, boolean value) {
    PrefUtils.putBoolean(context, ".SHOW_DIALOG_RATE_APP", value);
  }

  public static boolean isShowDialogRateApp(Context context) {
    return PrefUtils.getBoolean(context, ".SHOW_DIALOG_RATE_APP", true);
  }

  public static void setProVersionDialogCount(Context context, int count) {
    // Stores the given count as is. Any counting up is left to the caller.
    PrefUtils.putInt(context, ".COUNT_SHOW_DIALOG_GET_PRO_VERSION", count);
  }

  public static int getProVersionDialogCount(Context context) {
    // Reads 0 before the dialog count is ever stored.
    return PrefUtils.getInt(context, ".COUNT_SHOW_DIALOG_GET_PRO_VERSION", 0);
  }

  public static void setRateAppDialogCount(Context context, int count) {
    PrefUtils.putInt(context, ".COUNT_SHOW_DIALOG_RATE_APP", count);
  }

  public static int getRateAppDialogCount(Context context) {
    return PrefUtils.getInt(context, ".COUNT_SHOW_DIALOG_RATE_APP", 0);
  }

  public static void setScreenHeight(Context context, int height) {
    PrefUtils.putInt(context, ".SCREEN_HEIGHT", height);
  }

  public static int getScreenHeight(Context context) {
    // Returns 0 when no height has been recorded.
    return PrefUtils.getInt(context, ".SCREEN_HEIGHT", 0);
  }

  public static void setAppSettingsMigrated(Context context, boolean isMigrated) {
    PrefUtils.putBoolean(context, "app_settings_migrate", isMigrated);
  }

  public static boolean isAppSettingsMigrated(Context context) {
    // Stays false until SettingsApplier finishes copying values, after which it blocks further
    // copies.
    return PrefUtils.getBoolean(context, "app_settings_migrate", false);
  }

  public static String getDateFormat(Context context) {
    // Returns the marker string "SYSTEM_DATE_FORMAT" when no date format is stored.
    return PrefUtils.getString(context, "date_format", "SYSTEM_DATE_FORMAT");
  }

  public static void setPrestartInBackgroundShowed(Context context, boolean showed) {
    PrefUtils.putBoolean(context, "pref_start_in_background_showed", showed);
  }
}
