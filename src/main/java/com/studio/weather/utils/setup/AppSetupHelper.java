/*
 * Stores the chosen language code in preferences and applies it by rewriting a context's resource
 * configuration.
 */
package com.studio.weather.utils.setup;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

import common.utils.PrefUtils;

/**
 * The app's language: "auto" follows the system, else a code of R.array.key_language_support such
 * as "fr" or "zh-TW". setup applies it to a context's resources before they are read.
 */
public class AppSetupHelper {
    private static final String KEY_LANGUAGE = "app_language";

    public static String getLanguage(Context context) {
        // An unset preference means "auto".
        return PrefUtils.getString(context, KEY_LANGUAGE, "auto");
    }

    public static void setLanguage(Context context, String code) {
        PrefUtils.putString(context, KEY_LANGUAGE, code);
    }

    @SuppressWarnings("deprecation")
    public static void setup(Context context) {
        String code = getLanguage(context);
        Locale locale;
        if ("auto".equals(code)) {
            // Reads the system resources, which this method never changes, so "auto" still sees
            // the device's language after an earlier override.
            locale = Resources.getSystem().getConfiguration().getLocales().get(0);
        } else {
            String[] parts = code.split("-");
            // "zh-TW" becomes language zh with country TW, and "fr" becomes language fr alone.
            // Parts after the second are ignored.
            locale = parts.length > 1 ? new Locale(parts[0], parts[1]) : new Locale(code);
        }
        Resources resources = context.getResources();
        Configuration config = resources.getConfiguration();
        config.setLocale(locale);
        // Only this context's Resources are changed; other contexts keep their locale.
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }
}
