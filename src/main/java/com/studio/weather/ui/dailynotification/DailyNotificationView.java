/*
 * Callbacks through which DailyNotificationPresenter pushes the stored daily-notification
 * settings, the time-format flag and each slot's location list into the screen.
 */
package com.studio.weather.ui.dailynotification;

import com.studio.weather.core.base.BaseView;
import com.studio.weather.ui.dailynotification.model.LocationItem;

import java.util.ArrayList;

public interface DailyNotificationView extends BaseView {
    void setMorningTime(int hours, int minutes);

    void setAfternoonTime(int hours, int minutes);

    void setTwentyFourHourFormat(boolean twentyFourHourFormat);

    void setMorningLocations(ArrayList<LocationItem> morningLocations);

    void setAfternoonLocations(ArrayList<LocationItem> afternoonLocations);

    void setNotificationEnabled(boolean enabled);
}
