/*
 * Static helpers shared by the weather screens and services, stateless apart from lastLanguage.
 * The settings getters come in pairs: a label array read from resources and a value array built in
 * code, matched by index, so a preference list can show one array and store the other. The other
 * helpers read device state through system services, launch other apps and swallow failures, and
 * normalize or format queries, place names and temperatures.
 */
package com.studio.weather.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.PowerManager;
import android.provider.AlarmClock;
import android.widget.ImageView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.storevn.weather.pro.R;
import com.studio.weather.data.models.Address;
import com.studio.weather.settings.SettingsPreferences;
import com.studio.weather.ui.search.models.AddressComponent;
import com.studio.weather.ui.search.models.Components;

import java.text.Normalizer;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

/**
 * Helpers of the weather screens and services: the settings' label and value arrays (index for
 * index), places, device state, and small text helpers.
 */
public class WeatherUtils {
    /**
     * The language the screens were last built in.
     */
    public static String lastLanguage = "";

    /**
     * Null and empty both give true, so callers need only one check.
     */
    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    /**
     * "Snow" for snow, else "Rain", in the app's language.
     */
    public static String getPrecipTypeName(Context context, String precipType) {
        // Any value other than "snow", null included, gives the rain label.
        return context.getString("snow".equals(precipType) ? R.string.lbl_snow : R.string.lbl_rain);
    }

    public static boolean isLocationEnabled(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Either GPS or network location counts. A missing LocationManager counts as disabled.
        return lm != null && (lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
    }

    public static boolean isGpsEnabled(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return lm != null && lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    public static boolean isPowerSaveMode(Context context) {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // Gives false when the power service is unavailable.
        return pm != null && pm.isPowerSaveMode();
    }

    public static void openCalendar(Context context) {
        // The selector targets whatever app handles the calendar category, not a fixed package.
        startActivity(context, Intent.makeMainSelectorActivity(Intent.ACTION_MAIN, Intent.CATEGORY_APP_CALENDAR));
    }

    public static void openAlarm(Context context) {
        startActivity(context, new Intent(AlarmClock.ACTION_SHOW_ALARMS));
    }

    private static void startActivity(Context context, Intent intent) {
        // NEW_TASK lets a non-activity context, such as a service or the application, start the
        // activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            // Failures, such as no app handling the intent, are only printed, so callers cannot
            // tell whether anything opened.
            e.printStackTrace();
        }
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            // Flags 0 ask only for basic package info. The NameNotFoundException thrown for an
            // absent package is the "not installed" answer.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void loadBackground(Context context, int drawableRes, ImageView imageView) {
        // The context is not used; the drawable goes straight onto the view.
        imageView.setImageResource(drawableRes);
    }

    /**
     * Tells the user there is no network, unless the given dialog already shows.
     */
    public static void showNoInternetDialog(Context context, MaterialDialog dialog) {
        // The passed dialog is only checked, not reused. A new dialog is built each time, and it
        // is not returned.
        if (dialog != null && dialog.isShowing()) {
            return;
        }
        new MaterialDialog.Builder(context)
                .title(R.string.lbl_no_internet)
                .content(R.string.msg_no_internet)
                .positiveText(android.R.string.ok)
                .show();
    }

    public static Address createAddress(String addressName, String countryName, double latitude, double longitude) {
        return new Address(addressName, countryName, latitude, longitude);
    }

    /**
     * The search key of a query: trimmed, lower case, without accents.
     */
    public static String normalizeQuery(String query) {
        // NFD splits accented letters into a base letter and combining marks, which the next line
        // removes. A null query becomes an empty string.
        String text = Normalizer.normalize(query == null ? "" : query.trim(), Normalizer.Form.NFD);
        // Example: "  São  Paulo " trims to "São  Paulo", loses its mark to give "Sao  Paulo",
        // then its spaces collapse and it is lowered to "sao paulo". Locale.ROOT makes the
        // lowering the same in every device language.
        return text.replaceAll("\\p{M}", "").replaceAll("\\s+", " ").toLowerCase(Locale.ROOT);
    }

    /**
     * The country of a place's display name: its last comma-separated part.
     */
    public static String getCountryName(String displayName) {
        if (displayName == null) {
            return "";
        }
        // "Paris, France" gives "France". Text without commas comes back whole, trimmed.
        String[] parts = displayName.split(",");
        return parts[parts.length - 1].trim();
    }

    /**
     * The country of a geocoding result: the long name of its last component, or "".
     */
    public static String getComponentCountryName(AddressComponent addressComponent) {
        List<Components> components = addressComponent.address_components;
        // A null or empty component list gives "". Otherwise the last component is taken as the
        // country.
        return components == null || components.isEmpty() ? "" : components.get(components.size() - 1).long_name;
    }

    public static String formatTwoDigits(int number) {
        // Locale.US keeps ASCII digits. 7 gives "07"; 123 stays "123".
        return String.format(Locale.US, "%02d", number);
    }

    public static String capitalize(String text) {
        if (text == null || text.isEmpty()) {
            return text;
        }
        // Only the first character is upper-cased, using the default locale; the rest stays
        // unchanged.
        return text.substring(0, 1).toUpperCase() + text.substring(1);
    }

    /**
     * The supported language spoken in a country (ISO code), else "en".
     */
    public static String getLanguageForCountry(Context context, String countryCode) {
        // Supported codes are either plain language codes or language-country pairs joined by a
        // hyphen.
        List<String> supported = Arrays.asList(context.getResources().getStringArray(R.array.key_language_support));
        if (countryCode != null) {
            // Scans every available locale of that country. The first locale whose
            // language-country pair or, failing that, language is supported wins, so the order of
            // getAvailableLocales decides ties.
            for (Locale locale : Locale.getAvailableLocales()) {
                if (!locale.getCountry().equalsIgnoreCase(countryCode)) {
                    continue;
                }
                for (String code : supported) {
                    // The full pair is tried first for each locale. For country TW, a zh_TW locale
                    // gives "zh-TW" when that code is listed, else "zh" when that is listed.
                    if (code.equalsIgnoreCase(locale.getLanguage() + "-" + locale.getCountry())) {
                        return code;
                    }
                }
                if (supported.contains(locale.getLanguage())) {
                    return locale.getLanguage();
                }
            }
        }
        // Also reached for a null country or for one with no supported language.
        return "en";
    }

    /**
     * A temperature stored in degrees Celsius, rounded in the unit set, e.g. "23°C".
     */
    public static String formatTemperature(Context context, double celsius) {
        if (SettingsPreferences.isTemperatureFahrenheit(context)) {
            // Converts before rounding: 23 °C is 73.4 °F, shown as "73°F". Math.round rounds
            // halves up, so -0.5 °C gives "0°C".
            return Math.round(celsius * 9 / 5 + 32) + "°F";
        }
        return Math.round(celsius) + "°C";
    }

    public static String[] getTemperatureUnitLabels(Context context) {
        // These labels must stay in the same order as getTemperatureUnitValues.
        return context.getResources().getStringArray(R.array.temperature_unit_labels);
    }

    public static String[] getTemperatureUnitValues() {
        // The values sit at the same positions as their labels, so both arrays must keep one order
        // and length.
        return new String[]{"C", "F"};
    }

    public static String[] getWindSpeedLabels(Context context) {
        return context.getResources().getStringArray(R.array.wind_speed_unit_labels);
    }

    public static String[] getWindSpeedValues() {
        // The same index pairing holds for the wind, pressure, precipitation and unlock pairs
        // below.
        return new String[]{"Kmh", "Mph", "Ms"};
    }

    public static String[] getPressureLabels(Context context) {
        return context.getResources().getStringArray(R.array.pressure_unit_labels);
    }

    public static String[] getPressureValues() {
        return new String[]{"mBar", "inHg", "mmHg"};
    }

    public static String[] getPrecipitationLabels(Context context) {
        return context.getResources().getStringArray(R.array.precipitation_unit_labels);
    }

    public static String[] getPrecipitationValues() {
        return new String[]{"mm", "in"};
    }

    public static String[] getUnlockTypeLabels(Context context) {
        return context.getResources().getStringArray(R.array.unlock_type_labels);
    }

    public static String[] getUnlockTypeValues() {
        return new String[]{"slideUpward", "slideRight"};
    }

    /**
     * The time formats; the stored values are also the labels.
     */
    public static String[] getTimeFormatLabels() {
        return new String[]{"12h", "24h"};
    }
}
