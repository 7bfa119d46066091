/*
 * The main screen as the presenter sees it: receiving places, showing or hiding loading and
 * errors, scheduling notifications and checking location permission. Through its parent interfaces
 * it also serves the weather pages and the drawer menu.
 */
package com.studio.weather.ui.main;

import com.studio.weather.core.base.BaseView;
import com.studio.weather.data.models.Address;
import com.studio.weather.ui.main.weather.WeatherView;
import com.studio.weather.ui.menu.NavigationMenuListener;

import java.util.ArrayList;

/**
 * The main screen as MainPresenter drives it; it also hosts the weather pages and the drawer menu.
 */
public interface MainView extends BaseView, WeatherView, NavigationMenuListener {
    void onAddressesLoaded(ArrayList<Address> addresses);

    void showMessage(String message);

    void showDetectingLocation();

    void hideLoading();

    void showNetworkError();

    boolean isNetworkConnected();

    void scheduleNotifications();

    void checkLocationPermission();
}
