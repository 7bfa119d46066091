/*
 * Checks and requests location, overlay and notification permissions and opens the matching system
 * settings screens, through one lazily created shared instance. The location request and location
 * settings methods act only when given an Activity. The overlay and app-settings screens fall back
 * to startActivity for other contexts. Result codes are fixed: 1004 for both location requests,
 * 1005 for location settings, 1088 for overlay and 1009 for app settings.
 */
package com.studio.weather.permission;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

/**
 * Helper xử lý quyền tập trung.
 */
public class PermissionHelper {

    private static PermissionHelper instance;

    /**
     * Created on first call and reused afterwards.
     */
    public static PermissionHelper getInstance() {
        if (instance == null) {
            instance = new PermissionHelper();
        }
        return instance;
    }

    // ===== QUYỀN VỊ TRÍ =====
    @TargetApi(Build.VERSION_CODES.M)
    public boolean hasLocationPermission(Context context) {
        int fineLocation = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION);
        int coarseLocation = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION);
        // True only when both fine and coarse location are granted.
        return fineLocation == PackageManager.PERMISSION_GRANTED && coarseLocation == PackageManager.PERMISSION_GRANTED;
    }

    public boolean hasBackgroundLocation(Context context) {
        // The permission is named by its string rather than by a Manifest constant.
        int permission = ContextCompat.checkSelfPermission(context, "android.permission.ACCESS_BACKGROUND_LOCATION");
        return permission == PackageManager.PERMISSION_GRANTED;
    }

    public void requestBackgroundLocation(Context context) {
        if (context instanceof Activity) {
            // Asks for background access together with fine and coarse location under the same
            // code 1004 as requestLocation, so a result handler must inspect the returned
            // permissions to tell the two apart.
            ActivityCompat.requestPermissions((Activity) context,
                    new String[]{
                            "android.permission.ACCESS_BACKGROUND_LOCATION",
                            Manifest.permission.ACCESS_FINE_LOCATION,
                            Manifest.permission.ACCESS_COARSE_LOCATION
                    },
                    1004);
        }
    }

    public void requestLocation(Context context) {
        if (context instanceof Activity) {
            ActivityCompat.requestPermissions((Activity) context,
                    new String[]{
                            Manifest.permission.ACCESS_FINE_LOCATION,
                            Manifest.permission.ACCESS_COARSE_LOCATION
                    },
                    1004);
        }
    }

    public void openLocationSettings(Context context) {
        // Any failure to start the settings screen is ignored.
        try {
            if (context instanceof Activity) {
                Intent gpsOptionsIntent = new Intent(
                        Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                ((Activity) context).startActivityForResult(gpsOptionsIntent, 1005);
            }
        } catch (Exception ignored) {

        }
    }

    // ===== QUYỀN OVERLAY =====
    @TargetApi(Build.VERSION_CODES.M)
    public boolean canDrawOverlays(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true; // API < 23 luôn có
        }
        return Settings.canDrawOverlays(context);
    }

    public void requestOverlayPermission(Context context) {
        try {
            // The package URI opens this app's own overlay page.
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + context.getPackageName()));
            if (context instanceof Activity) {
                ((Activity) context).startActivityForResult(intent, 1088);
            } else {
                context.startActivity(intent);
            }
        } catch (Exception ignored) {
        }
    }

    public boolean areNotificationsEnabled(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return true; // api < 19 luôn luôn có quyền
        }
        // Reports whether the user has turned off notifications for this app as a whole.
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    public void openAppSettings(Context context) {
        try {
            Intent intent = new Intent(
                    Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.setData(Uri.parse("package:" + context.getPackageName()));
            // NEW_TASK lets the screen start from a non-Activity context.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (context instanceof Activity) {
                ((Activity) context).startActivityForResult(intent, 1009);
            } else {
                context.startActivity(intent);
            }
        } catch (Exception e) {
            // Failures are logged under the class name and not rethrown.
            Log.e(PermissionHelper.class.getSimpleName(), String.valueOf(e));
        }
    }

}
