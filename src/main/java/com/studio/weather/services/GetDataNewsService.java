/*
 * Shows a weather news dialog for the first stored address and refreshes its location and weather
 * while the dialog stays open. onCreate attaches the shared data manager and keeps its repository,
 * which onHandleWork then reads. Cached weather is shown at once. A location fetch and a weather
 * load are posted to the handler, and their callbacks replace the address or weather and push the
 * new data into the dialog. The waitingForData flag holds the worker thread in onHandleWork until
 * onDismiss clears it. That happens when the dialog is dismissed, or when loading fails with
 * nothing to show.
 */
package com.studio.weather.services;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Handler;
import androidx.core.app.JobIntentService;

import common.utils.AppUtils;
import common.utils.LogUtils2;
import com.studio.weather.support.LocationFetcher;
import com.studio.weather.support.FetchCallback;
import com.studio.weather.utils.WeatherUtils;
import com.studio.weather.utils.setup.AppSetupHelper;
import com.studio.weather.core.AppDataManager;
import com.studio.weather.core.local.database.AddressRepository;
import com.studio.weather.core.network.WeatherLoadCallback;
import com.studio.weather.core.network.loader.AddressWeatherLoader;
import com.studio.weather.data.models.Address;
import com.studio.weather.data.models.weather.WeatherEntity;
import com.studio.weather.ui.news.WeatherNewsDialog;

import java.util.List;

public class GetDataNewsService extends JobIntentService implements DialogInterface.OnDismissListener, FetchCallback, WeatherLoadCallback {
    private Context appContext;

    private AppDataManager dataManager;
    private AddressRepository addressRepository;
    private Address currentAddress;
    private WeatherEntity currentWeather;
    private Handler handler = new Handler();

    private WeatherNewsDialog newsDialog;
    /**
     * Volatile because handler callbacks and onDismiss change it while the worker thread running
     * onHandleWork polls it.
     */
    private volatile boolean waitingForData = false;

    public static void start(Context context, Intent intent){
        enqueueWork(context, GetDataNewsService.class, 1006, intent);
    }

    @Override
    protected void attachBaseContext(Context base) {
        // Applies the app's setup to the base context before it is attached.
        // onConfigurationChanged repeats the setup on the service after a configuration change.
        AppSetupHelper.setup(base);
        super.attachBaseContext(base);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        AppSetupHelper.setup(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        appContext = this;
        dataManager = AppDataManager.getInstance();
        dataManager.attach(appContext);
        addressRepository = dataManager.getRepository();
    }

    @Override
    protected void onHandleWork(Intent intent) {
        // Without a repository there is nothing to show, so the job ends at once.
        if(addressRepository == null)return;

        List<Address> addresses = null;
        try {
            addresses = addressRepository.getAllAddresses();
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
            // Only a current-location address is re-detected, and only when network and location
            // services are both on. The fetch is posted to the handler instead of running on the
            // worker thread.
            if(currentAddress.getIsCurrentAddress() && AppUtils.isNetworkAvailable(appContext)
                    && WeatherUtils.isLocationEnabled(appContext)){
                waitingForData = true;
                handler.post(() -> new LocationFetcher(appContext, this, addressRepository).fetchLocation(appContext));
            }


            // Weather older than 15 minutes (15 * 60 * 1000 = 900000 ms) is reloaded. For example,
            // data updated 20 minutes ago is 1200000 ms old and triggers a load, and missing
            // weather always does.
            if(currentWeather == null || (System.currentTimeMillis() - currentWeather.getUpdated() > 15 * 60 * 1000)) {
                waitingForData = true;
                handler.post(() -> new AddressWeatherLoader(appContext, this, addressRepository)
                        .loadWeather(currentAddress.getId(), currentAddress.getLatitude(), currentAddress.getLongitude(), false));
            }
        }catch (Exception e){
            LogUtils2.error(e);
            stopSelf();
            return;
        }

        // Keep the job alive until the dialog is dismissed
        while (waitingForData){

        }

    }

    /**
     * Dialog work is posted to the handler. The first call creates and shows the dialog with this
     * service as its dismiss listener, and later calls only update its weather.
     */
    private void showNews(WeatherEntity weatherEntity){
        if(appContext == null)return;

        handler.post(() -> {
            waitingForData = true;
            if(newsDialog == null) {
                newsDialog = new WeatherNewsDialog();
                newsDialog.show(appContext, currentAddress, weatherEntity, this);
            }else{
                newsDialog.updateWeather(weatherEntity);
            }
        });
    }

    @Override
    public void onDestroy() {
        appContext = null;
        if (dataManager != null) {
            dataManager.detach(this);
        }
        super.onDestroy();
    }


    @Override
    public void onDismiss(DialogInterface dialog) {
        if(newsDialog != null) {
            newsDialog.close();
            newsDialog = null;
        }
        // Clearing waitingForData releases the loop in onHandleWork. Clearing appContext makes
        // later showNews, onSuccess and onDataLoaded calls return early.
        waitingForData = false;
        appContext = null;
        currentWeather = null;
        stopSelf();
        LogUtils2.info("");
    }

    @Override
    public void onSuccess(long addressID) {
        if(appContext == null || addressRepository == null)return;

        // After a location fetch the address is read back by id. With no weather yet, a weather
        // load follows; otherwise only the dialog's address changes.
        currentAddress = addressRepository.getAddress(addressID);

        if(currentWeather == null){
            handler.post(() -> new AddressWeatherLoader(appContext, this, addressRepository)
                    .loadWeather(currentAddress.getId(), currentAddress.getLatitude(), currentAddress.getLongitude(), false));
        }else{
            if(newsDialog != null) {
                newsDialog.updateAddress(currentAddress);
            }
        }
    }

    @Override
    public void onError(Exception e) {
        if(currentAddress == null) return;

        // The job ends here only when there is nothing to show: both coordinates are zero and no
        // weather exists.
        if(currentAddress.getLatitude() == 0 && currentAddress.getLongitude() == 0
                && currentWeather == null){
            onDismiss(null);
        }
    }

    @Override
    public void onDataLoaded(String location, long addressID) {
        if (appContext == null || addressRepository == null) return;
        currentAddress = addressRepository.getAddress(addressID);
        // Fresh weather is read back from the stored address and pushed into the dialog through
        // showNews.
        currentWeather = currentAddress.getWeatherEntity();
        showNews(currentWeather);
    }

    @Override
    public void onDataFailed(String location, long addressID) {
        // A failed load ends the job only when no weather was shown; otherwise the dialog keeps
        // the cached data.
        if(currentWeather == null){
            onDismiss(null);
        }
    }
}
