package com.studio.weather.services.notifications.ongoing;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.app.JobIntentService;

import com.utility.Logger;
import com.studio.weather.helper.AdHelper;
import com.studio.weather.helper.DataListener;
import com.studio.weather.utils.app.LocaleUtils;
import com.studio.weather.utils.app.NotificationUtils;
import com.studio.weather.data.DataManager;
import com.studio.weather.data.local.database.AddressDataSource;
import com.studio.weather.data.local.prefs.PreferenceHelper;
import com.studio.weather.data.remote.DataLoadCallback;
import com.studio.weather.data.remote.tasks.WeatherFetcher;
import com.studio.weather.data.models.Address;
import com.studio.weather.data.models.AppSettings;
import com.studio.weather.data.models.weather.Currently;
import com.studio.weather.data.models.weather.WeatherEntity;

import java.util.List;

/**
 * Builds the persistent weather notification for the chosen address. It draws cached weather at
 * once, then refreshes it and redraws.
 */
public class OngoingNotificationService extends JobIntentService implements DataListener, DataLoadCallback {
    private Context appContext;

    private DataManager dataManager;
    private AddressDataSource addressDataSource;
    private List<Address> addresses;

    private long addressId;
    private Address currentAddress;
    private WeatherEntity currentWeather;
    private Currently currently;

    private AppSettings appSettings;
    private AdHelper adHelper;

    /**
     * Volatile because callbacks on the main thread clear it while the worker thread reads it in
     * onHandleWork.
     */
    private volatile boolean loading = false;
    private Handler handler = new Handler();

    public static void start(Context context, Intent intent){
        // JobIntentService needs the same job ID for every enqueue of this class.
        enqueueWork(context, OngoingNotificationService.class, 1004, intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = LocaleUtils.applyLocale(this);
        dataManager = new DataManager();
        dataManager.openDatabase(appContext);
        addressDataSource = dataManager.getDataSource();
    }

    @Override
    protected void onHandleWork(Intent intent) {
        if(addressDataSource == null)return;

        Logger.info("");
        appSettings = addressDataSource.getAppSettings();

        // With the setting off, any shown notification is removed and no data is loaded.
        if (!appSettings.isOngoingNotification) {
            NotificationUtils.cancelOngoingNotification(appContext);
            return;
        }

        addresses = addressDataSource.getAddresses();

        if (addresses != null && !addresses.isEmpty()) {
           loadCurrentAddress();
        }else{
            NotificationUtils.cancelOngoingNotification(appContext);
        }

        // Keep the job alive until loading finishes
        while (loading) {

        }
    }

    public void loadCurrentAddress() {
        long id = PreferenceHelper.getNotificationAddressId(appContext);
        // 0 means no address was picked. A picked address that is missing or inactive also falls
        // back to the first stored one.
        if (id != 0) {
            Address address = addressDataSource.getAddress(id);
            if (address != null && address.getIsActive()) {
                addressId = address.getId();
                currentAddress = address;
                loadWeather();
                return;
            }
        }

        Address address = addresses.get(0);
        if (address != null) {
            addressId = address.getId();
            currentAddress = address;
            loadWeather();
        }
    }

    public void loadWeather() {
        if (currentAddress == null) return;
        // Set before the first draw so the notification shows its loading state alongside cached
        // data.
        loading = true;
        currentWeather = currentAddress.getWeatherEntity();
        if (currentWeather != null) {
            currently = currentWeather.getCurrently();
        }

        updateNotification();

        // A current-location address is re-detected first, and its weather fetch starts from
        // onAddressLoaded. Other addresses are fetched directly.
        if(currentAddress.getIsCurrentAddress()){
            showAdNotification();
        }else{
            WeatherFetcher fetcher = new WeatherFetcher(this, addressDataSource);
            fetcher.fetchWeather(addressId, currentAddress.getLatitude(), currentAddress.getLongitude(), true);
        }
    }

    public void updateNotification() {
        NotificationUtils.showOngoingNotification(appContext, appSettings, currentAddress, currentWeather, currently, loading);
    }

    public void showAdNotification(){
        handler.post(() -> {
            if(adHelper == null)adHelper = new AdHelper(appContext, this,dataManager.getDataSource());
            adHelper.execute(appContext);
        });
    }

    @Override
    public void onDestroy() {
        if (dataManager != null) {
            dataManager.closeDatabase();
        }
        super.onDestroy();
    }

    @Override
    public void onAddressLoaded(long addressId) {
        try {
            this.addressId = addressId;
            currentAddress = addressDataSource.getAddress(addressId);

            new WeatherFetcher(this, addressDataSource)
                    .fetchWeather(this.addressId, currentAddress.getLatitude(), currentAddress.getLongitude(), true);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onAddressError(Exception e) {
        this.loading = false;
        handler.postDelayed(this::updateNotification, 1500);
    }

    @Override
    public void onWeatherLoaded(String location, long addressID) {
        this.loading = false;
        // Results for another address still clear loading but do not change what is drawn.
        if (addressId == addressID) {
            currentAddress = addressDataSource.getAddress(addressID);
            currentWeather = currentAddress.getWeatherEntity();
            if (currentWeather != null) {
                currently = currentWeather.getCurrently();
            }
            // Redraws 1500 ms later, with loading now false.
            handler.postDelayed(this::updateNotification, 1500);
        }
    }

    @Override
    public void onWeatherError(String location, long addressID) {
        this.loading = false;
        handler.postDelayed(this::updateNotification, 1500);
    }
}
