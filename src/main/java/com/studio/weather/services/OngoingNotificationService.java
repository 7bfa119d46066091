/*
 * Keeps the ongoing weather notification in step with the settings and the chosen address.
 * onHandleWork cancels the notification when it is disabled or no address exists. Otherwise it
 * picks the displayed address, draws the cached weather at once in a loading state, and starts a
 * refresh. A current-location address is re-detected first through LocationFetcher, and onSuccess
 * then loads its weather; any other address is loaded directly. The volatile loading flag holds
 * the worker thread in onHandleWork until the error or load callbacks clear it, and they schedule
 * a redraw 1500 ms later.
 */
package com.studio.weather.services;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import androidx.core.app.JobIntentService;

import common.utils.LogUtils2;
import com.studio.weather.support.LocationFetcher;
import com.studio.weather.support.FetchCallback;
import com.studio.weather.utils.setup.AppSetupHelper;
import com.studio.weather.utils.app.NotificationUtils;
import com.studio.weather.core.AppDataManager;
import com.studio.weather.core.local.database.AddressRepository;
import com.studio.weather.settings.SettingsPreferences;
import com.studio.weather.core.network.WeatherLoadCallback;
import com.studio.weather.core.network.loader.AddressWeatherLoader;
import com.studio.weather.data.models.Address;
import com.studio.weather.data.models.weather.Currently;
import com.studio.weather.data.models.weather.WeatherEntity;

import java.util.List;

public class OngoingNotificationService extends JobIntentService implements FetchCallback, WeatherLoadCallback {
    private Context appContext;

    private AppDataManager dataManager;
    private AddressRepository addressRepository;
    /**
     * The list read in onHandleWork; loadCurrentAddress falls back to its first entry.
     */
    private List<Address> addresses;

    /**
     * Tracks the address being shown, so onDataLoaded can ignore results for other addresses.
     */
    private long addressId;
    private Address currentAddress;
    private WeatherEntity currentWeather;
    private Currently currently;

    private LocationFetcher locationFetcher;

    private volatile boolean loading = false;
    private Handler handler = new Handler();

    /**
     * 1004 is this service's enqueueWork job id. The one-argument start enqueues an empty intent.
     */
    public static void start(Context context, Intent intent){
        enqueueWork(context, OngoingNotificationService.class, 1004, intent);
    }

    public static void start(Context context) {
        start(context, new Intent());
    }

    @Override
    public void onCreate() {
        super.onCreate();
        AppSetupHelper.setup(this);
        appContext = this;
        dataManager = AppDataManager.getInstance();
        dataManager.attach(appContext);
        addressRepository = dataManager.getRepository();
    }

    @Override
    protected void onHandleWork(Intent intent) {
        // Without a repository the job returns before it touches the notification.
        if(addressRepository == null)return;

        LogUtils2.info("");

        // A disabled setting removes any shown notification and ends the job without loading
        // anything.
        if (!SettingsPreferences.isOngoingNotificationEnabled(appContext)) {
            NotificationUtils.cancelOngoingNotification(appContext);
            return;
        }

        addresses = addressRepository.getAllAddresses();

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
        // The address chosen in settings wins if it exists and is active. An id of 0, or a missing
        // or inactive address, falls back to the first stored address.
        long id = SettingsPreferences.getLocationDisplayed(appContext);
        if (id != 0) {
            Address address = addressRepository.getAddress(id);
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
        // loading is set before the first draw, so the cached weather is drawn with the loading
        // state on.
        loading = true;
        currentWeather = currentAddress.getWeatherEntity();
        if (currentWeather != null) {
            currently = currentWeather.getCurrently();
        }

        updateNotification();

        // A current-location address is re-detected first, and its weather fetch starts from
        // onSuccess. Other addresses are fetched directly.
        if(currentAddress.getIsCurrentAddress()){
            detectCurrentAddress();
        }else{
            AddressWeatherLoader fetcher = new AddressWeatherLoader(appContext, this, addressRepository);
            fetcher.loadWeather(addressId, currentAddress.getLatitude(), currentAddress.getLongitude(), true);
        }
    }

    public void updateNotification() {
        NotificationUtils.showOngoingNotification(appContext, currentAddress, currentWeather, currently, loading);
    }

    public void detectCurrentAddress(){
        // Posted to the handler so the fetcher is built and called off the worker thread. The same
        // fetcher is reused within this service instance.
        handler.post(() -> {
            if(locationFetcher == null)locationFetcher = new LocationFetcher(appContext, this,dataManager.getRepository());
            locationFetcher.fetchLocation(appContext);
        });
    }

    @Override
    public void onDestroy() {
        if (dataManager != null) {
            dataManager.detach(this);
        }
        super.onDestroy();
    }

    @Override
    public void onSuccess(long addressId) {
        try {
            this.addressId = addressId;
            // The re-detected address is read back by id and its weather loaded. Any failure, such
            // as a missing address, goes to onError so that loading still ends.
            currentAddress = addressRepository.getAddress(addressId);

            new AddressWeatherLoader(appContext, this, addressRepository)
                    .loadWeather(this.addressId, currentAddress.getLatitude(), currentAddress.getLongitude(), true);
        }catch (Exception e){
            e.printStackTrace();
            onError(e);
        }
    }

    @Override
    public void onError(Exception e) {
        this.loading = false;
        // Redraws after 1500 ms with loading cleared, still showing the cached weather.
        handler.postDelayed(this::updateNotification, 1500);
    }

    @Override
    public void onDataLoaded(String location, long addressID) {
        this.loading = false;
        // Results for any other address clear loading but leave the notification alone.
        if (addressId == addressID) {
            currentAddress = addressRepository.getAddress(addressID);
            currentWeather = currentAddress.getWeatherEntity();
            if (currentWeather != null) {
                currently = currentWeather.getCurrently();
            }
            handler.postDelayed(this::updateNotification, 1500);
        }
    }

    @Override
    public void onDataFailed(String location, long addressID) {
        // The refresh failed, so the notification is redrawn with the cached weather and loading
        // cleared.
        this.loading = false;
        handler.postDelayed(this::updateNotification, 1500);
    }
}
