/*
 * Refreshes the stored weather of every saved address in a started foreground service. onCreate
 * shows the ongoing notification, attaches the shared AppDataManager and calls startUpdate.
 * startUpdate builds the id list from all stored addresses and loads them one after another
 * through AddressWeatherLoader; when the list runs out, the service stops itself. If the
 * current-location setting is on and a network is available, a LocationFetcher also runs alongside
 * the chain.
 */
package com.studio.weather.services;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import common.utils.LogUtils2;
import common.utils.AppUtils;

import com.storevn.weather.pro.R;
import com.studio.weather.core.AppDataManager;
import com.studio.weather.core.network.loader.AddressWeatherLoader;
import com.studio.weather.data.models.Address;
import com.studio.weather.utils.WeatherUtils;
import com.studio.weather.utils.setup.AppSetupHelper;
import com.studio.weather.settings.SettingsPreferences;
import com.studio.weather.support.LocationFetcher;
import com.studio.weather.core.network.WeatherLoadCallback;

import java.util.ArrayList;
import java.util.List;

public class UpdateDataService extends Service {
    private Context context;
    private AppDataManager dataManager;
    private int addressIndex = 0;
    private List<Long> addressIds;

    /**
     * Creates a channel with no sound, vibration, lights or badge and points the builder at it.
     * Before O it does nothing, since notification channels only exist from O on.
     */
    public static void setupChannel(Context context, NotificationCompat.Builder notificationBuilder) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel notificationChannel = new NotificationChannel("Update weather data Channel_ID", "Update weather data Channel_Name", NotificationManager.IMPORTANCE_DEFAULT);
            notificationChannel.setSound(null, null);
            notificationChannel.enableVibration(false);
            notificationChannel.enableLights(false);
            notificationChannel.setShowBadge(false);
            notificationBuilder.setChannelId("Update weather data Channel_ID");
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(notificationChannel);
            }
        }

    }

    /**
     * Leaves the foreground and removes the ongoing notification, then stops the service.
     */
    private void stopUpdate() {
        stopForeground(true);
        stopSelf();
    }

    /**
     * A failed lookup returns null straight from the catch. The finally block still advances
     * addressIndex, so the next call moves past the failed id.
     */
    private Address nextAddress() {
        Address address;
        try {
            if (addressIds.isEmpty() && addressIndex == 0) {
                address = dataManager.getRepository().getAllAddresses().get(0);
            } else if (addressIds.isEmpty() || addressIndex >= addressIds.size()) {
                return null;
            } else {
                address = dataManager.getRepository().getAddress(addressIds.get(addressIndex));
            }
        } catch (Exception e) {
            LogUtils2.logException(e);
            return null;
        } finally {
            addressIndex++;
        }
        return address;
    }

    /**
     * Loads strictly in sequence: the next load starts only from the previous load's callback,
     * whether it succeeded or failed. A null address with ids left is skipped; otherwise every
     * address is done and the service stops.
     */
    private void processNextAddress() {
        Address address = nextAddress();
        if (address != null) {
            new AddressWeatherLoader(this, new WeatherLoadCallback() {
                @Override
                public void onDataLoaded(String data, long addressID) {
                    processNextAddress();
                }

                @Override
                public void onDataFailed(String errorMessage, long addressID) {

                    processNextAddress();
                }
            }, dataManager.getRepository()).loadWeather(address.getId(), address.getLatitude(), address.getLongitude(), true);

        } else {
            // With ids [3, 8], the chain loads 3, then 8, then nextAddress returns null with
            // addressIndex at 2, which calls stopUpdate.
            if (addressIndex < addressIds.size() && !addressIds.isEmpty()) {
                processNextAddress();
            } else {
                stopUpdate();
            }
        }
    }

    /**
     * Rebuilds addressIds from every stored address, so no per-feature selection applies here. An
     * empty store stops the service before the chain starts.
     */
    private void loadAddressIds() {

        addressIds = new ArrayList<>();

        List<Address> addresses = dataManager.getRepository().getAllAddresses();

        if (WeatherUtils.isEmpty(addresses)) {
            stopUpdate();
            return;
        }

        for (Address address : addresses) {
            addressIds.add(address.getId());
        }

        processNextAddress();
    }

    /**
     * The service only enters the foreground on O and later, with id 88 and the silent update
     * channel; on earlier versions it runs as a plain started service.
     */
    private void startForegroundNotification() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, "Update weather data Channel_ID");
            notificationBuilder.setContentTitle(getString(R.string.app_name));
            notificationBuilder.setContentText(getString(R.string.lbl_loading_weather_data));
            notificationBuilder.setOngoing(true);
            notificationBuilder.setSmallIcon(R.drawable.cloudy);
            setupChannel(context, notificationBuilder);
            startForeground(88, notificationBuilder.build());
        }
    }

    /**
     * Nothing waits for the location fetch, so only the end of the address chain decides when
     * stopUpdate runs.
     */
    private void startUpdate() {
        if (dataManager.getRepository() == null) {
            stopUpdate();
            return;
        }
        loadAddressIds();
        if (SettingsPreferences.isCurrentLocationEnabled(UpdateDataService.this) && AppUtils.isNetworkAvailable(this)) {
            // Passed a null callback, so the fetch result is not reported back to this service.
            LocationFetcher locationFetcher = new LocationFetcher(this, null, dataManager.getRepository());
            locationFetcher.fetchLocation(this);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        AppSetupHelper.setup(this);
        context = this;
        // Entered at once on creation, before the setup that could fail, because a service started
        // with startForegroundService must call startForeground promptly.
        startForegroundNotification();

        try {
            AppDataManager.getInstance().attach(this);
            dataManager = AppDataManager.getInstance();
        } catch (Exception e) {
            e.printStackTrace();
            // If attaching fails, the service leaves the foreground and stops without loading
            // anything.
            stopUpdate();
            return;
        }


        startUpdate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Repeated on each start command, so every foreground start is matched by a
        // startForeground call even when the service already exists.
        startForegroundNotification();
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {

        // Null if attaching failed in onCreate.
        if (dataManager != null)
            dataManager.detach(this);

        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

}
