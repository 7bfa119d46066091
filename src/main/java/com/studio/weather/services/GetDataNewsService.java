package com.studio.weather.services;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Handler;
import android.support.v4.app.JobIntentService;

import com.utility.ConnectivityChecker;
import com.utility.Logger;
import com.studio.weather.helper.AdHelper;
import com.studio.weather.helper.DataListener;
import com.studio.weather.utils.LocationUtils;
import com.studio.weather.utils.app.LocaleUtils;
import com.studio.weather.data.DataManager;
import com.studio.weather.data.local.database.AddressDataSource;
import com.studio.weather.data.remote.DataLoadCallback;
import com.studio.weather.data.remote.tasks.WeatherFetcher;
import com.studio.weather.data.models.Address;
import com.studio.weather.data.models.weather.WeatherEntity;
import com.studio.weather.ui.news.WeatherNewsDialog;

import java.util.List;

/**
 * Shows a weather news dialog for the first saved address and refreshes its address and weather in
 * the background. The job ends when the dialog is dismissed, or when loading fails and there is no
 * cached weather.
 */
public class GetDataNewsService extends JobIntentService implements DialogInterface.OnDismissListener, DataListener, DataLoadCallback {
    private Context appContext;

    private DataManager dataManager;
    private AddressDataSource addressDataSource;
    private Address currentAddress;
    private WeatherEntity currentWeather;
    private Handler handler = new Handler();

    private WeatherNewsDialog newsDialog;
    /**
     * Volatile because it is cleared from main-thread callbacks and read by the worker thread in
     * onHandleWork.
     */
    private volatile boolean waitingForData = false;

    public static void start(Context context, Intent intent){
        enqueueWork(context, GetDataNewsService.class, 1006, intent);
    }

    @Override
    protected void attachBaseContext(Context base) {
        // Wraps the base context so the dialog and its strings use the app's chosen locale.
        super.attachBaseContext(LocaleUtils.applyLocale(base));
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        LocaleUtils.applyLocale(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        appContext = this;
        dataManager = new DataManager();
        dataManager.openDatabase(appContext);
        addressDataSource = dataManager.getDataSource();
    }

    @Override
    protected void onHandleWork(Intent intent) {
        if(addressDataSource == null)return;

        List<Address> addresses = null;
        try {
            addresses = addressDataSource.getAddresses();
            if(addresses == null || addresses.isEmpty()){
                stopSelf();
                return;
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        try {
            // Only the first stored address is shown.
            currentAddress = addresses.get(0);
            currentWeather = currentAddress.getWeatherEntity();
            if(currentWeather != null){
                waitingForData = true;
                showNews(currentWeather);
            }
            // The current-location address is re-detected only when both network and location are
            // on. Results arrive through this service's listener callbacks.
            if(currentAddress.getIsCurrentAddress() && ConnectivityChecker.isNetworkAvailable(appContext)
                    && LocationUtils.isLocationEnabled(appContext)){
                waitingForData = true;
                handler.post(() -> new AdHelper(appContext, this).execute(appContext));
            }


            // Refetch when there is no cached weather or it is older than 15 * 60 * 1000 = 900,000
            // ms (15 minutes).
            if(currentWeather == null || (System.currentTimeMillis() - currentWeather.getUpdated() > 15 * 60 * 1000)) {
                waitingForData = true;
                handler.post(() -> new WeatherFetcher(this, addressDataSource)
                        .fetchWeather(currentAddress.getId(), currentAddress.getLatitude(), currentAddress.getLongitude(), false));
            }
        }catch (Exception e){
            Logger.error(e);
            stopSelf();
            return;
        }

        // Keep the job alive until the dialog is dismissed
        while (waitingForData){

        }

    }

    private void showNews(WeatherEntity weatherEntity){
        if(appContext == null)return;

        // The dialog is created and updated on the main thread. The first result shows it, and
        // later results only update its contents.
        handler.post(() -> {
            waitingForData = true;
            if(newsDialog == null) {
                newsDialog = new WeatherNewsDialog();
                newsDialog.show(appContext, currentAddress, weatherEntity, addressDataSource.getAppSettings(), this);
            }else{
                newsDialog.updateWeather(weatherEntity, addressDataSource.getAppSettings());
            }
        });
    }

    @Override
    public void onDestroy() {
        appContext = null;
        if (dataManager != null) {
            dataManager.closeDatabase();
        }
        super.onDestroy();
    }


    @Override
    public void onDismiss(DialogInterface dialog) {
        // Clearing waitingForData lets onHandleWork return. Nulling appContext makes any later
        // callbacks return early. Error paths call this with a null dialog.
        if(newsDialog != null) {
            newsDialog.release();
            newsDialog = null;
        }
        waitingForData = false;
        appContext = null;
        currentWeather = null;
        stopSelf();
        Logger.info("");
    }

    @Override
    public void onAddressLoaded(long addressID) {
        // Results that arrive after dismissal or destroy are ignored.
        if(appContext == null || addressDataSource == null)return;

        currentAddress = addressDataSource.getAddress(addressID);

        // Without weather yet, fetch it for the detected address. Otherwise the open dialog only
        // needs the new address.
        if(currentWeather == null){
            handler.post(() -> new WeatherFetcher(this, addressDataSource)
                    .fetchWeather(currentAddress.getId(), currentAddress.getLatitude(), currentAddress.getLongitude(), false));
        }else{
            if(newsDialog != null) {
                newsDialog.updateAddress(currentAddress);
            }
        }
    }

    @Override
    public void onAddressError(Exception e) {
        if(currentAddress == null) return;

        // Close only when there is nothing to show: the address has 0,0 coordinates and no cached
        // weather.
        if(currentAddress.getLatitude() == 0 && currentAddress.getLongitude() == 0
                && currentWeather == null){
            onDismiss(null);
        }
    }

    @Override
    public void onWeatherLoaded(String location, long addressID) {
        if (appContext == null || addressDataSource == null) return;
        currentAddress = addressDataSource.getAddress(addressID);
        currentWeather = currentAddress.getWeatherEntity();
        showNews(currentWeather);
    }

    @Override
    public void onWeatherError(String location, long addressID) {
        // Cached weather stays on screen if the refresh fails. The dialog closes only when nothing
        // was shown.
        if(currentWeather == null){
            onDismiss(null);
        }
    }
}
