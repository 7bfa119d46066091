/*
 * Detects devices by a manufacturer string and opens that system's own per-app permission screen.
 * It falls back to the standard app details screen.
 */
package com.studio.weather.utils.device;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

/**
 * Xiaomi's MIUI keeps its own permissions (auto start, background pop-ups) apart from Android's.
 */
public class MiuiHelper {

    public static boolean isMiui() {
        // Only Build.MANUFACTURER is compared, without regard to case.
        return "xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
    }

    /** MIUI's permission editor for this app, or the app's system settings where there is none. */
    public static void openMiuiPermissionSettings(Context context) {
        // The action and the extra_pkgname extra belong to that system, not to Android. On other
        // devices no activity answers them.
        Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
        intent.putExtra("extra_pkgname", context.getPackageName());
        // Neither intent adds NEW_TASK, so the caller's context should be an activity.
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            context.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.parse("package:" + context.getPackageName())));
        }
    }
}
