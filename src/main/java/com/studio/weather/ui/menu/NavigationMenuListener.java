/*
 * Callbacks the navigation menu makes to its host for drawer and location actions.
 */
package com.studio.weather.ui.menu;

public interface NavigationMenuListener {
    void closeDrawer();

    void scrollToFirstAddress();

    void requestCurrentLocation();
}
