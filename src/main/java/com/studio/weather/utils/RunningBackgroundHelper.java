/*
 * Checks whether battery optimisation still applies to the app. If it does, the caller can show an
 * explanation dialog that leads to the system's optimisation settings.
 */
package com.studio.weather.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;

import com.afollestad.materialdialogs.MaterialDialog;
import com.storevn.weather.pro.R;

/**
 * Running in the background: the app's updates, notifications and widgets need the system's
 * battery optimisation lifted for it.
 */
public class RunningBackgroundHelper {

    /** True while the user should still be asked: battery optimisation still applies to the app. */
    public static boolean hasRunningBackgroundPermission(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // Before Android M there is no battery optimisation to lift, so the user is never
            // asked.
            return false;
        }
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // A missing PowerManager also counts as nothing to ask.
        return powerManager != null && !powerManager.isIgnoringBatteryOptimizations(context.getPackageName());
    }

    /**
     * Explains the request, then opens the battery optimisation settings; the callback, when
     * given, hears the button that opened them.
     */
    public static void openRunningBackgroundSettings(Context context, MaterialDialog.SingleButtonCallback callback) {
        new MaterialDialog.Builder(context)
                .content(R.string.lbl_running_background_description)
                .negativeText(R.string.lbl_cancel)
                .positiveText(R.string.lbl_settings)
                .onPositive((dialog, which) -> {
                    try {
                        // A device without this settings screen is ignored, so the callback below
                        // still runs.
                        context.startActivity(new Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS));
                    } catch (ActivityNotFoundException ignored) {
                    }
                    // Only the positive button reaches the callback; Cancel just closes the
                    // dialog.
                    if (callback != null) {
                        callback.onClick(dialog, which);
                    }
                })
                .show();
    }
}
