/*
 * Finds the device's position, turns it into an address name, stores it as the current address and
 * reports that address's id to a FetchCallback. When permission and location services allow,
 * fetchLocation takes one high-accuracy fix through RxLocation and saves it to preferences.
 * Otherwise it reuses the saved fix or asks LocationLookupTask, which answers through this
 * object's AddressCallback methods. resolveGeoPlace tries a local place match first, then
 * FetchAddressIntentService through LocationResultReceiver, then AddressLookupTask reverse
 * geocoding. lastLocation carries the fix between these steps, and inProgress with a 15-second
 * timeout makes fetchLocation ignore calls while a GPS request is pending.
 */
package com.studio.weather.support;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

import common.utils.LogUtils2;
import common.utils.PrefUtils;

import com.google.android.gms.location.LocationRequest;
import com.patloew.rxlocation.RxLocation;
import com.studio.weather.appwidgets.provider.WidgetServiceController;
import com.studio.weather.core.AppDataManager;
import com.studio.weather.core.local.database.AddressRepository;
import com.studio.weather.datasource.remote.AddressCallback;
import com.studio.weather.datasource.remote.geocoding.AddressLookupTask;
import com.studio.weather.datasource.remote.geocoding.LocationLookupTask;
import com.studio.weather.data.models.Address;
import com.studio.weather.data.models.GeoPlace;
import com.studio.weather.utils.GeoPlaceUtils;
import com.studio.weather.utils.WeatherUtils;
import com.studio.weather.permission.PermissionHelper;
import com.studio.weather.services.FetchAddressIntentService;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class LocationFetcher implements AddressCallback {
    private final AddressRepository addressStore;
    private final Context context;
    /**
     * Fix being resolved; it is set by fetchLocation or setLocation and read by resolveGeoPlace,
     * resolveAddress and the receiver.
     */
    private Location lastLocation;

    /**
     * Created on the first service lookup and reused after that.
     */
    private LocationResultReceiver resultReceiver;

    private FetchCallback callback;
    /**
     * Bound to the constructing thread's Looper; it runs the timeout.
     */
    private Handler handler;
    /**
     * Set when a GPS request starts and cleared by a result, an error or the timeout.
     */
    private volatile boolean inProgress = false;
    // Cancels a pending location request that produced no result in time.
    private Runnable timeoutRunnable = () -> {
        LogUtils2.debug("End timeout");
        LogUtils2.debug("Disposable: " + this.disposable.isDisposed());
        // Does nothing once inProgress is cleared, so a timeout still posted after an error has no
        // effect.
        if (inProgress && this.disposable != null) {
            this.disposable.dispose();
            inProgress = false;
            if (callback != null) {
                callback.onError(new NullPointerException(""));
            }
        }
    };

    /**
     * Subscription to location updates; it is disposed after the first fix, on error, on timeout,
     * or before a new request starts.
     */
    private Disposable disposable;

    /**
     * Uses the app-wide repository; if that is null, resolveAddress reports an error instead of
     * saving. new Handler() needs a thread that has a Looper.
     */
    public LocationFetcher(Context context, FetchCallback callback) {
        this.context = context;
        this.callback = callback;
        addressStore = AppDataManager.getInstance().getRepository();
        handler = new Handler();
    }

    /**
     * Same as above, with the repository supplied by the caller.
     */
    public LocationFetcher(Context context, FetchCallback callback, AddressRepository addressRepository) {
        this.context = context;
        this.callback = callback;
        addressStore = addressRepository;
        handler = new Handler();
    }

    /**
     * Saves cityName with lastLocation's coordinates as the current address and reports the stored
     * row's id, so lastLocation must be non-null. Widgets are refreshed after any save, even when
     * reading the address back gives null.
     */
    private void resolveAddress(String cityName) {
        try {
            if (addressStore != null) {
                addressStore.saveCurrentAddress(cityName, "", lastLocation.getLatitude(), lastLocation.getLongitude(), true);
                Address address = addressStore.getCurrentAddress();

                if (address != null) {
                    if (callback != null) {
                        callback.onSuccess(address.getId());
                    }
                } else {
                    if (callback != null) {
                        callback.onError(new NullPointerException(""));
                    }
                }
                WidgetServiceController.updateWidgets(context);
            } else {
                if (callback != null) {
                    callback.onError(new NullPointerException(""));
                }
            }
            // Reached only if nothing above threw; an exception is just logged and leaves the flag
            // and the pending timeout as they were.
            inProgress = false;
            handler.removeCallbacks(timeoutRunnable);
        } catch (Exception e) {
            LogUtils2.logException(e);
        }


    }

    /**
     * Last fallback: AddressLookupTask answers through onSuccess or onFailure below.
     */
    private void reverseGeocode(double latitude, double longitude) {
        LogUtils2.info("getAddressFromLatLng");
        new AddressLookupTask(this).fetch(context, latitude, longitude);
    }

    /**
     * Reads the fix saved by saveLastLocation as a JSON object with latitude and longitude;
     * returns null when nothing is saved or the JSON lacks those numbers.
     */
    private Location loadLastLocation(Context context) {
        String gps_location = PrefUtils.getString(context, "last_gps_location", "");

        if (!gps_location.isEmpty()) {
            try {
                JSONObject jsonObject = new JSONObject(gps_location);
                double lat = jsonObject.getDouble("latitude");
                double lng = jsonObject.getDouble("longitude");
                // Only the coordinates are restored; the provider name is empty and other fields
                // are left unset.
                Location location = new Location("");
                location.setLatitude(lat);
                location.setLongitude(lng);
                return location;
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }
        }
        return null;

    }

    /**
     * Overwrites the single saved fix; failures are only printed.
     */
    private void saveLastLocation(Context context, Location location) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("latitude", location.getLatitude());
            jsonObject.put("longitude", location.getLongitude());
            PrefUtils.putString(context, "last_gps_location", jsonObject.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Passes the receiver and the current fix to FetchAddressIntentService; the receiver's
     * onReceiveResult handles the reply.
     */
    private void startAddressService() {
        Intent intent = new Intent();
        intent.putExtra("com.storevn.weather.pro.RECEIVER", resultReceiver);
        intent.putExtra("com.storevn.weather.pro.LOCATION_DATA_EXTRA", lastLocation);
        FetchAddressIntentService.enqueue(context, intent);
    }

    /**
     * Clears any pending timeout before posting, so repeated starts leave one timeout, due 15000
     * ms after the latest call.
     */
    private void startTimeout() {
        if (handler == null) {
            handler = new Handler();
        }
        LogUtils2.debug("Start timeout");
        handler.removeCallbacks(timeoutRunnable);
        handler.postDelayed(timeoutRunnable, 15000);
    }

    /**
     * Callback for the lookup tasks created with this object; the address text is ignored and only
     * the id is forwarded.
     */
    @Override
    public void onSuccess(String address, long addressId) {
        inProgress = false;
        if (callback != null) {
            callback.onSuccess(addressId);
        }
    }

    @Override
    public void onFailure(String message) {
        inProgress = false;
        if (callback != null) {
            callback.onError(new IllegalStateException(message == null ? "" : message));
        }
    }

    /**
     * Without permission, or with location services off, no timeout is started and inProgress is
     * not set.
     */
    public void fetchLocation(Context context) {
        if (inProgress) {
            return;
        }
        LogUtils2.debug("");
        if (PermissionHelper.getInstance().hasLocationPermission(context) && WeatherUtils.isLocationEnabled(context)) {

            startTimeout();

            inProgress = true;

            RxLocation rxLocation = new RxLocation(context);

            // RxLocation's own 15 s timeout matches the one posted by startTimeout.
            rxLocation.setDefaultTimeout(15, TimeUnit.SECONDS);

            LocationRequest locationRequest = LocationRequest.create();

            locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

            // Updates come every 5000 ms, but only the first is used, because the subscription is
            // disposed after it.
            locationRequest.setInterval(5000);

            // Drops a subscription left from an earlier request before starting a new one.
            if (disposable != null) {
                disposable.dispose();
                disposable = null;
            }
            disposable = rxLocation.location().updates(locationRequest).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(location -> {
                if (location != null) {
                    lastLocation = location;
                    saveLastLocation(context, location);
                    resolveGeoPlace();
                } else {
                    inProgress = false;
                    if (callback != null) {
                        callback.onError(new NullPointerException(""));
                    }
                }

                // Disposing after the first emission turns the update stream into a single fix,
                // and the timeout is cancelled because a result came.
                disposable.dispose();
                handler.removeCallbacks(timeoutRunnable);
            }, throwable -> {
                // The error path leaves the timeout posted, but when it fires it finds inProgress
                // false and reports nothing.
                disposable.dispose();
                inProgress = false;
                if (callback != null) {
                    callback.onError(new IllegalStateException(throwable.getMessage()));
                }
            });
        } else {
            // Falls back to the saved fix, or to LocationLookupTask when there is none.
            lastLocation = loadLastLocation(context);
            if (lastLocation != null) {
                resolveGeoPlace();
            } else {
                new LocationLookupTask(this).fetch(context);
            }
        }

    }

    /**
     * Does nothing when lastLocation is null.
     */
    public void resolveGeoPlace() {
        if (lastLocation != null) {

            // Locale.US keeps '.' as the separator and "#.0000" keeps four decimals: 21.028511
            // gives "21.0285", -33.86882 gives "-33.8688", and 0.5 gives ".5000" because no
            // integer digit is required.
            DecimalFormat decimalFormat = (DecimalFormat) NumberFormat.getNumberInstance(Locale.US);
            decimalFormat.applyPattern("#.0000");
            GeoPlace cityLoc = GeoPlaceUtils.findPlace(context, decimalFormat.format(lastLocation.getLatitude()), decimalFormat.format(lastLocation.getLongitude()));
            if (cityLoc != null) {
                // Uses the full name when location services are on and the short name otherwise.
                if (WeatherUtils.isLocationEnabled(context)) {
                    resolveAddress(cityLoc.full_address_name);
                } else {
                    resolveAddress(cityLoc.short_address_name);
                }
            } else {
                // Created once with a Handler for the calling thread and reused for later lookups.
                if (resultReceiver == null) {
                    resultReceiver = new LocationResultReceiver(new Handler());
                }
                startAddressService();
            }
        }
    }

    public Location getLocation() {
        return lastLocation;
    }

    /**
     * Lets a caller supply the fix that resolveGeoPlace will use.
     */
    public void setLocation(Location location) {
        this.lastLocation = location;
    }

    /**
     * Continues the lookup once the address service replies, on the Handler given at creation.
     */
    private class LocationResultReceiver extends ResultReceiver {
        LocationResultReceiver(Handler handler) {
            super(handler);
        }

        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            String cityName = resultData.getString("com.storevn.weather.pro.RESULT_DATA_KEY");
            LogUtils2.debug("formattedAddress: " + cityName);
            // Code 0 with a non-empty name and a repository saves the name; any other reply falls
            // back to reverse geocoding, or reports an error when there is no fix.
            if (resultCode == 0) {
                if (cityName == null || cityName.isEmpty() || addressStore == null) {
                    if (lastLocation != null) {
                        reverseGeocode(lastLocation.getLatitude(), lastLocation.getLongitude());
                    }
                } else {
                    resolveAddress(cityName);
                }
            } else {
                if (lastLocation != null) {
                    reverseGeocode(lastLocation.getLatitude(), lastLocation.getLongitude());
                } else {
                    if (callback != null) {
                        callback.onError(new NullPointerException(""));
                    }
                }
            }
        }
    }
}
