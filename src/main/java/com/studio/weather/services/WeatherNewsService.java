/*
 * Shows a weather news dialog for the first stored address while running as a foreground service,
 * and refreshes it as new data arrives. onCreate registers with EventBus, attaches the shared
 * AppDataManager, goes foreground and calls loadWeather. loadWeather shows cached weather at once,
 * then either fetches the device location or reloads stale weather. The service is its own
 * callback for the location fetch (onSuccess, onError), the weather load (onDataLoaded,
 * onDataFailed) and the dialog's dismissal. These callbacks update the dialog, start another load,
 * or end in onDismiss, which closes the dialog and stops the service. An interstitial flag
 * received over EventBus holds the dialog back while it is loading.
 */
package com.studio.weather.services;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import common.utils.LogUtils2;
import common.utils.AppUtils;
import common.utils.NetworkUtils;

import com.storevn.weather.pro.R;
import com.studio.weather.core.AppDataManager;
import com.studio.weather.core.network.WeatherLoadCallback;
import com.studio.weather.core.local.database.AddressRepository;
import com.studio.weather.core.events.AddressEvent;
import com.studio.weather.core.events.AddressEventType;
import com.studio.weather.core.network.loader.AddressWeatherLoader;
import com.studio.weather.data.models.Address;
import com.studio.weather.data.models.weather.WeatherEntity;
import com.studio.weather.support.FetchCallback;
import com.studio.weather.support.LocationFetcher;
import com.studio.weather.support.WeatherNewsUtils;
import com.studio.weather.utils.WeatherUtils;
import com.studio.weather.utils.setup.AppSetupHelper;
import com.studio.weather.ui.news.WeatherNewsDialog;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class WeatherNewsService extends Service implements WeatherLoadCallback,
        FetchCallback, DialogInterface.OnDismissListener {
    /**
     * Also serves as a liveness marker: set in onCreate and cleared by onDismiss and onDestroy,
     * after which the callbacks that check it do nothing.
     */
    private Context context;
    private Address currentAddress;
    /**
     * Last weather known for currentAddress; null means none is known yet, which decides whether a
     * failure dismisses the dialog.
     */
    private WeatherEntity weatherEntity;
    /**
     * Created by the first showNews call that gets through and reused for later updates; reset to
     * null by onDismiss.
     */
    private WeatherNewsDialog newsDialog;
    private AppDataManager dataManager;
    private AddressRepository addressRepository;
    /**
     * While true, showNews does nothing; the EventBus handler clears it and shows the last known
     * weather.
     */
    private boolean interstitialLoading = false;

    /**
     * Creates the silent news channel and binds the builder to it; a no-op before O.
     */
    public static void setupChannel(Context context, NotificationCompat.Builder notificationBuilder) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel notificationChannel = new NotificationChannel("Weather News Channel_ID", "Weather News Channel_Name", NotificationManager.IMPORTANCE_DEFAULT);
            notificationChannel.setSound(null, null);
            notificationChannel.enableVibration(false);
            notificationChannel.enableLights(false);
            notificationChannel.setShowBadge(false);
            notificationBuilder.setChannelId("Weather News Channel_ID");
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(notificationChannel);
            }
        }

    }

    private void stopService() {
        stopForeground(true);
        stopSelf();
    }

    /**
     * Shows cached weather first, then picks one refresh path. When the first address follows the
     * device location and both network and location services are on, it fetches the location.
     * Otherwise it reloads weather that is missing or stale: data updated 20 minutes ago gives
     * 1,200,000 ms, which is above 900,000 ms, so it is reloaded.
     */
    private void loadWeather() {
        if (addressRepository == null || !WeatherNewsUtils.shouldShowNews(context)) {
            stopService();
            return;
        }
        List<Address> addresses = null;
        try {
            addresses = addressRepository.getAllAddresses();
            if (addresses == null || addresses.isEmpty()) {
                stopService();
                return;
            }
        } catch (Exception e) {
            // If the lookup throws, addresses stays null, so get(0) below throws into the second
            // catch, which stops the service.
            e.printStackTrace();
        }
        try {
            currentAddress = addresses.get(0);
            weatherEntity = currentAddress.getWeatherEntity();
            if (weatherEntity != null) {
                showNews(weatherEntity);
            }
            if (currentAddress.getIsCurrentAddress()
                    && AppUtils.isNetworkAvailable(context)
                    && WeatherUtils.isLocationEnabled(context)) {
                // This service is the fetch callback, so onSuccess or onError continues from here.
                LocationFetcher locationFetcher = new LocationFetcher(context, this, addressRepository);
                locationFetcher.fetchLocation(context);
            } else if (weatherEntity == null || System.currentTimeMillis() - weatherEntity.getUpdated() > 15 * 60 * 1000) {
                // Reload when there is no data or it is older than 15 minutes
                new AddressWeatherLoader(context, this, addressRepository)
                        .loadWeather(currentAddress.getId(), currentAddress.getLatitude(), currentAddress.getLongitude(), false);
            }
        } catch (Exception e) {
            LogUtils2.logException(e);
            stopService();
        }
    }

    private void startForegroundNotification() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, "Weather News Channel_ID");
            notificationBuilder.setContentTitle(getString(R.string.app_name));
            notificationBuilder.setContentText(getString(R.string.lbl_ongoing_notification));
            notificationBuilder.setOngoing(true);
            notificationBuilder.setSmallIcon(R.drawable.cloudy);
            setupChannel(context, notificationBuilder);
            // Foreground id 89 and the news channel are used only on O and later.
            startForeground(89, notificationBuilder.build());
        }
    }

    /**
     * Stops the service when the context is gone or canShowDialog refuses, and waits while an
     * interstitial loads. Otherwise it creates the dialog once and afterwards only pushes new
     * weather into it.
     */
    private void showNews(WeatherEntity entity) {
        if (context == null || !NetworkUtils.canShowDialog(context)) {
            stopService();
            return;
        }
        if (interstitialLoading)
            return;
        if (newsDialog == null) {
            newsDialog = new WeatherNewsDialog();
            newsDialog.show(context, currentAddress, entity, this);
        } else {
            newsDialog.updateWeather(entity);
        }
    }

    @Override
    protected void attachBaseContext(Context context) {
        AppSetupHelper.setup(context);
        super.attachBaseContext(context);
    }

    /**
     * Called once the location is resolved for addressID. With no weather yet it loads weather for
     * the updated address; otherwise it only refreshes the address in an open dialog.
     */
    @Override
    public void onSuccess(long addressID) {
        if (context != null && addressRepository != null) {
            currentAddress = addressRepository.getAddress(addressID);
            if (weatherEntity == null) {
                new AddressWeatherLoader(context, this, addressRepository)
                        .loadWeather(currentAddress.getId(), currentAddress.getLatitude(), currentAddress.getLongitude(), false);
            } else if (newsDialog != null) {
                newsDialog.updateAddress(currentAddress);
            }
        }
    }

    /**
     * Re-reads the address by id and shows its weather, which creates the dialog or updates it.
     */
    @Override
    public void onDataLoaded(String data, long addressID) {
        if (context != null && addressRepository != null) {
            currentAddress = addressRepository.getAddress(addressID);
            weatherEntity = currentAddress.getWeatherEntity();
            showNews(weatherEntity);
        }
    }

    /**
     * When the location fetch fails, it falls back to a weather load for the stored coordinates.
     * If no weather is known and both coordinates are 0, or there is no address at all, it
     * dismisses instead.
     */
    @Override
    public void onError(Exception exception) {
        if (context == null) {
            return;
        }
        if (currentAddress != null) {
            if (weatherEntity == null && currentAddress.getLatitude() == 0 && currentAddress.getLongitude() == 0) {
                onDismiss(null);
                return;
            }
            new AddressWeatherLoader(context, this, addressRepository)
                    .loadWeather(currentAddress.getId(), currentAddress.getLatitude(), currentAddress.getLongitude(), false);
        } else {
            onDismiss(null);
        }
    }

    /**
     * A failed load only ends the service when no weather is known; otherwise the cached weather
     * stays on screen.
     */
    @Override
    public void onDataFailed(String errorMessage, long addressID) {
        if (weatherEntity == null) {
            onDismiss(null);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reapplies AppSetupHelper after a configuration change, as attachBaseContext does at
        // startup.
        AppSetupHelper.setup(this);
    }

    /**
     * Registration and attaching come before loadWeather, because loadWeather reads
     * addressRepository and showNews depends on the interstitial state delivered over EventBus.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
        EventBus.getDefault().register(this);
        AppDataManager.getInstance().attach(this);
        dataManager = AppDataManager.getInstance();
        addressRepository = dataManager.getRepository();
        startForegroundNotification();
        loadWeather();
    }

    /**
     * Also called directly with null from the failure paths. Clearing context and weatherEntity
     * makes the callbacks that check them return early before the service stops.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        if (newsDialog != null) {
            newsDialog.close();
            newsDialog = null;
        }
        context = null;
        weatherEntity = null;
        stopService();
    }

    @Override
    public void onDestroy() {
        // Cleared first, so any callback that checks context during teardown returns early.
        context = null;

        if (dataManager != null)
            dataManager.detach(this);

        // Pairs with the registration in onCreate, so the destroyed service stops receiving
        // events.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Goes foreground on every start request, even one that stops at once because news is
     * disabled, which meets the startForeground requirement of a foreground start.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        startForegroundNotification();
        if (!WeatherNewsUtils.isNewsEnabled(this)) {
            stopService();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    // Shows the news once the interstitial has finished loading
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onMessageEvent(AddressEvent event) {
        // Other event types are ignored. Because the subscription is sticky, the latest
        // interstitial state is also delivered when the service registers.
        if (event.type == AddressEventType.INTERSTITIAL_LOADING) {
            // The unboxing expects the event to carry a Boolean value.
            interstitialLoading = (Boolean) event.getValue();
            if (!interstitialLoading && weatherEntity != null) {
                showNews(weatherEntity);
            }
        }
    }
}
