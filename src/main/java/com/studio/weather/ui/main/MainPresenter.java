/*
 * Gives MainView the stored places on start, on resume and whenever an ADDRESS_LIST_CHANGED event
 * arrives on the EventBus. It turns CURRENT_LOCATION_ENABLE events into a permission check.
 * requestLocation asks the view to detect the location or to ask for permission. fetchWeatherData
 * then runs a single LocationFetcher detection at a time, and its FetchCallback answers clear the
 * busy flag and hide the loading indicator. attachView registers with the EventBus and onDestroy
 * detaches and unregisters, and every view call is skipped while no view is attached.
 */
package com.studio.weather.ui.main;

import android.content.Context;

import com.studio.weather.core.AppDataManager;
import com.studio.weather.core.base.BasePresenter;
import com.studio.weather.core.events.AddressEvent;
import com.studio.weather.core.events.AddressEventType;
import com.studio.weather.core.local.database.AddressRepository;
import com.studio.weather.permission.PermissionHelper;
import com.studio.weather.settings.SettingsPreferences;
import com.studio.weather.support.FetchCallback;
import com.studio.weather.support.LocationFetcher;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;

import common.utils.AppUtils;

/**
 * Loads the listed places for the main screen, again whenever the list changes, and runs the
 * current-location detection.
 */
public class MainPresenter extends BasePresenter<MainView> implements FetchCallback {
    /**
     * handleAction compares incoming actions with this string; it hides the loading indicator.
     */
    public static final String ACTION_CLOSE_PROGRESS = "com.storevn.weather.pro.CLOSE_PROGRESS";

    private final Context context;
    private LocationFetcher locationFetcher;
    /**
     * True from fetchWeatherData until onSuccess or onError; it blocks a second detection from
     * starting meanwhile.
     */
    private boolean fetchingLocation = false;

    public MainPresenter(Context context) {
        this.context = context;
    }

    @Override
    public void attachView(MainView view) {
        super.attachView(view);
        // attachView can run more than once, and a second EventBus registration of the same object
        // would throw.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    public void start() {
        loadAddresses();
        if (getView() != null) {
            getView().scheduleNotifications();
        }
    }

    /** Reloads the list that arrived while the screen was paused. */
    public void refreshOnResume() {
        loadAddresses();
    }

    private void loadAddresses() {
        AddressRepository repository = AppDataManager.getInstance().getRepository();
        // A null repository means nothing is delivered; the view keeps its previous list.
        if (getView() != null && repository != null) {
            // The view receives a new list, so changes to it don't alter the list the repository
            // returned.
            getView().onAddressesLoaded(new ArrayList<>(repository.getAllAddresses()));
        }
    }

    /**
     * Delivered on the main thread because the handler calls into the view.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAddressEvent(AddressEvent event) {
        if (event.type == AddressEventType.ADDRESS_LIST_CHANGED) {
            loadAddresses();
        } else if (event.type == AddressEventType.CURRENT_LOCATION_ENABLE && getView() != null) {
            getView().checkLocationPermission();
        }
    }

    /** Actions other parts of the app broadcast to the main screen. */
    public void handleAction(String action) {
        if (ACTION_CLOSE_PROGRESS.equals(action) && getView() != null) {
            getView().hideLoading();
        }
    }

    /**
     * With the current-location setting on: asks for the permission first, then detects the
     * place.
     */
    public void requestLocation() {
        // With the setting off or no view attached, nothing happens, not even a permission prompt.
        if (getView() == null || !SettingsPreferences.isCurrentLocationEnabled(context)) {
            return;
        }
        if (PermissionHelper.getInstance().hasLocationPermission(context)) {
            getView().detectCurrentLocation();
        } else {
            getView().requestCurrentLocation();
        }
    }

    public boolean isConnected() {
        return AppUtils.isNetworkAvailable(context);
    }

    /** Forgets the last fix, so the next detection asks for a new one. */
    public void resetLocation() {
        if (locationFetcher != null) {
            locationFetcher.setLocation(null);
        }
    }

    /** True unless a detection is already running. */
    public boolean canFetchWeather() {
        return !fetchingLocation;
    }

    /**
     * Detects the current place and saves it as the current location; the list change then
     * brings its page, whose weather loads with it.
     */
    public void fetchWeatherData() {
        if (fetchingLocation) {
            return;
        }
        // The flag is set before fetchLocation, so a callback that arrives during that call still
        // clears it.
        fetchingLocation = true;
        if (locationFetcher == null) {
            // One fetcher is created lazily and reused, so resetLocation affects the next
            // detection.
            locationFetcher = new LocationFetcher(context, this);
        }
        locationFetcher.fetchLocation(context);
    }

    @Override
    public void onSuccess(long addressId) {
        fetchingLocation = false;
        if (getView() != null) {
            getView().hideLoading();
        }
    }

    @Override
    public void onError(Exception e) {
        // A failure ends the detection the same way as a success, so another one can start.
        fetchingLocation = false;
        if (getView() != null) {
            getView().hideLoading();
        }
    }

    public void setLockScreenEnabled(boolean enabled) {
        SettingsPreferences.setLockScreenEnabled(context, enabled);
    }

    public void setNotificationEnabled(boolean enabled) {
        SettingsPreferences.setOngoingNotificationEnabled(context, enabled);
    }

    public void setPushNotificationEnabled(boolean enabled) {
        SettingsPreferences.setDailyNotificationEnabled(context, enabled);
    }

    public void onDestroy() {
        // The view is detached before unregistering; no event delivered after this line can reach
        // the view.
        detachView();
        EventBus.getDefault().unregister(this);
    }
}
