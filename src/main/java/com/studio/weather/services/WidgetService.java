/*
 * Keeps a receiver for time ticks, clock changes and time-zone changes registered for as long as
 * the service runs, and each such broadcast redraws all widgets through WidgetServiceController.
 * The receiver is registered in onCreate and unregistered in onDestroy, so its lifetime matches
 * the service's; start and stop only start or stop the service.
 */
package com.studio.weather.services;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.studio.weather.appwidgets.provider.WidgetServiceController;

import common.utils.LogUtils2;

/**
 * Runs while a widget is placed (BaseWidgetProvider.toggleWidgetService) and redraws the widgets
 * every minute and when the time or the time zone is changed, so their clocks stay current.
 */
public class WidgetService extends Service {

    /**
     * A single instance per service, so the same object that is registered is the one unregistered
     * in onDestroy.
     */
    private final BroadcastReceiver timeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            WidgetServiceController.updateWidgets(context);
        }
    };

    public static void start(Context context) {
        try {
            // startService can throw, e.g. IllegalStateException when the system refuses a
            // background start; the exception is logged and the widgets miss the per-minute
            // redraw.
            context.startService(new Intent(context, WidgetService.class));
        } catch (Exception e) {
            LogUtils2.error(e);
        }
    }

    public static void stop(Context context) {
        context.stopService(new Intent(context, WidgetService.class));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // ACTION_TIME_TICK arrives once a minute and only to receivers registered in code, which
        // is why this receiver lives in a running service.
        IntentFilter filter = new IntentFilter(Intent.ACTION_TIME_TICK);
        filter.addAction(Intent.ACTION_TIME_CHANGED);
        filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        registerReceiver(timeReceiver, filter);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY lets the system recreate the service after killing it, and recreation
        // registers the receiver again.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(timeReceiver);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
