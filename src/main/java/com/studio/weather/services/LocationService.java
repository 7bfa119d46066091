/*
 * Runs as a started service that keeps a Google API client connected and turns location fixes into
 * a stored current address. onStartCommand enters detect mode when the intent carries the
 * detect-current-location action, then connects the client and asks for an address. onConnected
 * requests a single high-accuracy fix, and onLocationChanged passes the fix on to the address
 * lookup. Two flags tie these steps together. fetchingAddress records that a lookup is wanted, so
 * it starts once a fix exists. requestingDetect records that a progress UI is waiting for a close
 * broadcast.
 */
package com.studio.weather.services;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.ResultReceiver;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import common.utils.LogUtils2;
import com.studio.weather.utils.WeatherUtils;
import com.studio.weather.utils.notification.NotificationScheduler;
import com.studio.weather.permission.PermissionHelper;
import com.studio.weather.core.AppDataManager;
import com.studio.weather.datasource.remote.AddressCallback;
import com.studio.weather.datasource.remote.geocoding.AddressLookupTask;
import com.studio.weather.settings.SettingsPreferences;

/**
 * Gets one high-accuracy fix from the fused location provider and resolves it through
 * FetchAddressIntentService. If that fails, it falls back to AddressLookupTask, then stores the
 * result as the current address.
 */
public class LocationService extends Service implements
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        LocationListener,
        AddressCallback {

    private Context context;

    private LocationResultReceiver resultReceiver;
    private GoogleApiClient googleApiClient;

    /**
     * lastLocation holds the newest fix and is read by startFetchAddressService and the result
     * receiver. lastLocationTime records when that fix arrived, in epoch milliseconds.
     */
    protected Location lastLocation;
    protected long lastLocationTime = 0;
    /**
     * requestingDetect is set by the detect action or a provider change, and only
     * sendCloseProgress clears it, after broadcasting. fetchingAddress stays true from
     * startFetchAddress until a lookup result or callback arrives.
     */
    protected boolean requestingDetect = false;
    protected boolean fetchingAddress = false;


    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
        // Paired with detach in onDestroy.
        AppDataManager.getInstance().attach(context);

        // The receiver is bound to a Handler created in onCreate, so onReceiveResult runs on the
        // thread that created the service.
        resultReceiver = new LocationResultReceiver(new Handler());

        buildGoogleApiClient();
        // Provider changes are watched for the service's whole life, and onDestroy unregisters the
        // receiver.
        registerReceiver(providerReceiver, new IntentFilter("android.location.PROVIDERS_CHANGED"));
    }

    protected synchronized void buildGoogleApiClient() {

        try {
            // A failed build is swallowed and leaves the client null. connectGoogleApiClient tries
            // the build again on its next call.
            googleApiClient = new GoogleApiClient.Builder(context)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(LocationServices.API)
                    .build();
        }catch (Exception e){}
    }

    private void connectGoogleApiClient(){

        LogUtils2.debug("connectGoogleApiClient");

        // A connected client is disconnected first, so each call makes a fresh connection and
        // onConnected runs again to request a new fix.
        disconnectGoogleApiClient();
        if (googleApiClient == null){
            buildGoogleApiClient();
        }
        if(googleApiClient != null)
            googleApiClient.connect();
    }

    private void disconnectGoogleApiClient(){
        if (googleApiClient != null && googleApiClient.isConnected())
            googleApiClient.disconnect();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        handleIntent(intent);

        connectGoogleApiClient();

        startFetchAddress();

        return super.onStartCommand(intent, flags, startId);
    }

    private void handleIntent(Intent intent){
        try {
            // Only the detect action changes state. Any other action, or none, leaves
            // requestingDetect as it was, and an exception thrown here (for a null intent) is
            // ignored.
            if (intent.getAction() != null) {
                String action = intent.getAction();
                LogUtils2.info("action: " + action);
                if(action.equals("com.storevn.weather.pro.DETECT_CURRENT_LOCATION")){
                    requestingDetect = true;
                }
            }
        }catch (Exception e) {}
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(providerReceiver);
        disconnectGoogleApiClient();
        AppDataManager.getInstance().detach(context);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        // Without location permission no fix is requested, so a pending lookup can only use a fix
        // the service already holds.
        if(PermissionHelper.getInstance().hasLocationPermission(this)) {
            LocationRequest locationRequest = LocationRequest.create();
            locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
            // A 10000 ms interval and a 5000 ms fastest interval are set, but setNumUpdates(1)
            // ends the request after the first fix.
            locationRequest.setInterval(10000 * 1);
            locationRequest.setFastestInterval(1000 * 5);
            locationRequest.setNumUpdates(1);

            LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest, this);
        }else{
            LogUtils2.info("Location permission not granted");
        }
        // A lookup asked for before the connection came up is retried here. It only proceeds if a
        // fix already exists.
        if(fetchingAddress){
            startFetchAddress();
        }
    }

    @Override
    public void onConnectionSuspended(int cause) {
        LogUtils2.info("Connection suspended");
        // Attempt to reconnect
        googleApiClient.connect();
    }


    @Override
    public void onConnectionFailed(ConnectionResult result) {
        LogUtils2.info("Connection failed: " + result.getErrorMessage());
        disconnectGoogleApiClient();
        // A failed connection ends the detect flow so the progress UI is closed, and the service.
        sendCloseProgress();
        stopSelf();
    }

    @Override
    public void onLocationChanged(Location location) {
        if(location == null) return;
        this.lastLocation = location;

        String msg = "onLocationChanged:\nLatitude: " + location.getLatitude() + "\n"
                + "Longitude: " + location.getLongitude();
        LogUtils2.log(msg.trim());

        lastLocationTime = System.currentTimeMillis();

        // Detect mode, or a lookup still waiting for a fix, turns a new fix into an address lookup.
        if(requestingDetect || fetchingAddress){
            startFetchAddress();
        }
    }

    private void fetchAddress(double lat, double lon){
        LogUtils2.info("getAddressFromLatLng");
        // The fallback lookup reports back through onSuccess or onFailure on this service.
        new AddressLookupTask(this).fetch(context, lat, lon);
    }

    private void sendCloseProgress(){
        try {
            // The close broadcast goes out only in detect mode and then ends that mode, so it is
            // sent once per detect request.
            if(requestingDetect) {
                Intent intent = new Intent();
                intent.setAction("com.storevn.weather.pro.RECEIVER_APPLICATION");
                intent.putExtra("action", "com.storevn.weather.pro.CLOSE_PROGRESS");
                sendBroadcast(intent);

                requestingDetect = false;
            }
        }catch (Exception e) {}
    }

    /**
     * Marks the lookup as wanted even without a fix. onLocationChanged or onConnected starts it
     * later when a fix exists.
     */
    public void startFetchAddress() {
        fetchingAddress = true;
        if(lastLocation != null) {
            startFetchAddressService();
        }
    }

    protected void startFetchAddressService() {
        // FetchAddressIntentService gets the receiver and the fix as extras and answers through
        // LocationResultReceiver.onReceiveResult.
        Intent intent = new Intent(this, FetchAddressIntentService.class);
        intent.putExtra("com.storevn.weather.pro.RECEIVER", resultReceiver);
        intent.putExtra("com.storevn.weather.pro.LOCATION_DATA_EXTRA", lastLocation);
        startService(intent);
    }

    /**
     * An inner class, so it can read lastLocation and clear fetchingAddress on the enclosing
     * service.
     */
    class LocationResultReceiver extends ResultReceiver {
        public LocationResultReceiver(Handler handler) {
            super(handler);
        }

        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            // resultCode 0 with a non-empty address saves it directly. Anything else falls back to
            // AddressLookupTask, which reports to onSuccess or onFailure.
            fetchingAddress = false;

            String address = resultData.getString("com.storevn.weather.pro.RESULT_DATA_KEY");

            if (resultCode == 0) {
                // The data manager is attached again before its repository is read. A null
                // repository falls back to the lookup task, the same as an empty address.
                AppDataManager.getInstance().attach(context);

                if (address == null || address.isEmpty() || AppDataManager.getInstance().getRepository() == null) {
                    fetchAddress(lastLocation.getLatitude(), lastLocation.getLongitude());
                } else {
                    // Saves the resolved text with the fix's coordinates as the current address.
                    // It then closes the progress UI and, when the ongoing notification is
                    // enabled, refreshes it through OngoingNotificationService.
                    AppDataManager.getInstance().getRepository().saveCurrentAddress(address, "", lastLocation.getLatitude(), lastLocation.getLongitude(), true);
                    sendCloseProgress();

                    if (SettingsPreferences.isOngoingNotificationEnabled(context)) {
                        OngoingNotificationService.start(context, new Intent());
                    }
                }
            } else {
                fetchAddress(lastLocation.getLatitude(), lastLocation.getLongitude());
            }
        }
    }

    @Override
    public void onSuccess(String locationName, long addressID) {
        // The fallback lookup succeeded, so the lookup and detect mode both end and
        // NotificationScheduler is asked to update the notification.
        fetchingAddress = false;
        sendCloseProgress();

        NotificationScheduler.updateNotification(context);
    }

    @Override
    public void onFailure(String location) {
        LogUtils2.info("onGetLocationError: " + location);
        fetchingAddress = false;
        sendCloseProgress();
    }

    /**
     * When location turns on, detect mode is re-entered and the client reconnects to get a fresh
     * fix. When it turns off, a lookup is only marked as wanted and runs only if a fix is already
     * held.
     */
    BroadcastReceiver providerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(WeatherUtils.isLocationEnabled(context)){
                requestingDetect = true;
                connectGoogleApiClient();
            }else{
                startFetchAddress();
            }
        }
    };

}
