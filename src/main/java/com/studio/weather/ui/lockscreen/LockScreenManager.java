/*
 * Turns the lock screen on by starting CheckLockScreenStateService; every call sends a new start
 * intent.
 */
package com.studio.weather.ui.lockscreen;

import android.content.Context;
import android.content.Intent;

import com.studio.weather.services.CheckLockScreenStateService;

/**
 * Turns the lock screen on: its service keeps the screen receiver that shows it registered.
 */
public class LockScreenManager {

    public static void start(Context context) {
        context.startService(new Intent(context, CheckLockScreenStateService.class));
    }
}
