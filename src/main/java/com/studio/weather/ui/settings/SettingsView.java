/*
 * The presenter calls these on the screen: the place rows, the displayed place's name and id, the
 * ongoing-notification label, and a cue to refresh the daily-notification status.
 */
package com.studio.weather.ui.settings;

import com.studio.weather.core.base.BaseView;
import com.studio.weather.ui.dailynotification.model.LocationItem;

import java.util.ArrayList;

/**
 * What SettingsPresenter pushes onto the settings screen.
 */
public interface SettingsView extends BaseView {
    void onNotificationsLoaded(ArrayList<LocationItem> notifications);

    void updateDailyNotificationStatus();

    void setOngoingNotificationStatus(String text);

    void onLocationDisplayed(String name, long id);
}
