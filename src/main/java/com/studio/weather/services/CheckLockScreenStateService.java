/*
 * A sticky background service whose only work is registering the screen receiver, once, in
 * onCreate.
 */
package com.studio.weather.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.studio.weather.support.WeatherNewsUtils;

/**
 * Keeps the screen receiver registered while the lock screen or the morning news is on: the
 * receiver shows the lock screen when the screen turns on, and the news on unlock.
 */
public class CheckLockScreenStateService extends Service {

    @Override
    public void onCreate() {
        super.onCreate();
        // onCreate runs once per service instance, so repeated starts do not add receivers.
        WeatherNewsUtils.registerScreenReceiver(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed, which runs
        // onCreate and registers the receiver again.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
