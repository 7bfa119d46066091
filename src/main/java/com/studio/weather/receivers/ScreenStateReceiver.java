/*
 * Branches on the broadcast action only, and reads every gate from settings when the broadcast
 * arrives, so nothing is cached between broadcasts.
 */
package com.studio.weather.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.core.content.ContextCompat;

import com.studio.weather.services.WeatherNewsService;
import com.studio.weather.settings.SettingsPreferences;
import com.studio.weather.support.WeatherNewsUtils;
import com.studio.weather.ui.lockscreen.LockScreenHelper;

/**
 * Receives the screen on/off and unlock broadcasts that WeatherNewsUtils registers it for: the
 * screen turning on shows the lock screen when it is on; unlocking starts the morning news when it
 * is due.
 */
public class ScreenStateReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // ACTION_SCREEN_ON reaches only receivers registered at runtime, which is why a running
        // service keeps this receiver registered.
        if (Intent.ACTION_SCREEN_ON.equals(action)) {
            if (SettingsPreferences.isLockScreenEnabled(context)) {
                LockScreenHelper.show(context);
            }
        } else if (Intent.ACTION_USER_PRESENT.equals(action) || Intent.ACTION_USER_UNLOCKED.equals(action)) {
            // Either unlock action passes this test; if both arrive for one unlock, only
            // shouldShowNews can prevent a second start.
            if (WeatherNewsUtils.isNewsEnabled(context) && WeatherNewsUtils.shouldShowNews(context)) {
                ContextCompat.startForegroundService(context, new Intent(context, WeatherNewsService.class));
            }
        }
    }
}
