/*
 * A started service that counts weather loads in flight across start commands. Each start looks up
 * the place in the repository held by AppDataManager, then either loads it through
 * AddressWeatherLoader or reports a failure at once. Both callbacks lead into finish, which
 * decrements the count and stops the service with the latest start id when the count reaches zero.
 * AppDataManager is attached in onCreate and detached in onDestroy, which brackets every load.
 */
package com.studio.weather.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.studio.weather.appwidgets.provider.WidgetServiceController;
import com.studio.weather.appwidgets.provider.WidgetStorage;
import com.studio.weather.core.AppDataManager;
import com.studio.weather.core.local.database.AddressRepository;
import com.studio.weather.core.network.WeatherLoadCallback;
import com.studio.weather.core.network.loader.AddressWeatherLoader;
import com.studio.weather.data.models.Address;

import common.utils.LogUtils2;

/**
 * Reloads the weather of a widget's place (extras "address_id", "appWidgetId"), then clears the
 * place's refreshing mark and redraws the widgets, whether the load succeeded or failed. Stops
 * when the last load it was given has ended.
 */
public class WidgetDataService extends Service implements WeatherLoadCallback {

    /**
     * The newest start id; stopSelf(lastStartId) stops the service only if no later start has
     * arrived since.
     */
    private int lastStartId;
    /**
     * Loads begun but not yet finished, shared by every start command and decremented only in
     * finish.
     */
    private int loading;

    public static void enqueueWork(Context context, Intent intent) {
        intent.setClass(context, WidgetDataService.class);
        context.startService(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        AppDataManager.getInstance().attach(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        lastStartId = startId;
        // A null intent or a missing extra gives id 0, which is then looked up like any other id.
        long addressId = intent == null ? 0 : intent.getLongExtra("address_id", 0);
        AddressRepository repository = AppDataManager.getInstance().getRepository();
        Address address = repository == null ? null : repository.getAddress(addressId);
        // Incremented before the load, because onDataFailed below calls finish synchronously;
        // incrementing afterwards would take the count from 0 to -1, and it would never reach zero
        // again.
        loading++;
        if (address == null) {
            onDataFailed("No place " + addressId, addressId);
        } else {
            new AddressWeatherLoader(this, this, repository).loadWeather(addressId, address.getLatitude(), address.getLongitude(), true);
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDataLoaded(String data, long addressId) {
        finish(addressId);
    }

    @Override
    public void onDataFailed(String errorMessage, long addressId) {
        LogUtils2.info("Widget refresh failed: " + errorMessage);
        finish(addressId);
    }

    private void finish(long addressId) {
        WidgetStorage.clearRefreshing(this, addressId);
        WidgetServiceController.updateWidgets(this);
        // With two starts, loading goes 1 then 2; the first finish leaves 1 and the service keeps
        // running, and the second reaches 0 and stops with the second start id.
        if (--loading == 0) {
            stopSelf(lastStartId);
        }
    }

    @Override
    public void onDestroy() {
        AppDataManager.getInstance().detach(this);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
