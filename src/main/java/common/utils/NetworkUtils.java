/*
 * Checks and requests the draw-over-other-apps permission, and combines it with the screen state
 * to decide whether a popup window may appear.
 */
package common.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.PowerManager;
import android.provider.Settings;

/**
 * The permission the weather-news popup needs: drawing over other apps, which a service needs to
 * show a window.
 */
public class NetworkUtils {

    public static boolean hasNotificationAccess(Context context) {
        // canDrawOverlays exists from API 23.
        return Settings.canDrawOverlays(context);
    }

    public static void requestNotificationAccess(Context context) {
        // The package URI opens this app's own toggle instead of the list of all apps.
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + context.getPackageName()));
        // NEW_TASK lets a service or the application context start this screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * A service may show its popup: it may draw over other apps and the screen is on.
     */
    public static boolean canShowDialog(Context context) {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // isInteractive is true while the screen is on. The permission is checked first.
        return hasNotificationAccess(context) && pm != null && pm.isInteractive();
    }
}
