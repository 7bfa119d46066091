/*
 * Sits between the settings screen and the stored preferences. Each setter writes one choice
 * straight through. loadSettings reads the stored places and the displayed-place id, then pushes
 * the rows, the displayed place and the ongoing-notification label to the view. attach must come
 * before loadSettings, since every push goes through getView, and the event subscription lives
 * only between attach and detach.
 */
package com.studio.weather.ui.settings;

import android.content.Context;

import com.storevn.weather.pro.R;
import com.studio.weather.core.AppDataManager;
import com.studio.weather.core.base.BasePresenter;
import com.studio.weather.core.events.SettingChangedEvent;
import com.studio.weather.core.events.SettingEventType;
import com.studio.weather.data.models.Address;
import com.studio.weather.settings.SettingsPreferences;
import com.studio.weather.ui.dailynotification.model.LocationItem;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Reads the settings for the settings screen and stores its choices through SettingsPreferences.
 */
public class SettingsPresenter extends BasePresenter<SettingsView> {
    private final Context context;

    public SettingsPresenter(Context context) {
        this.context = context;
    }

    /**
     * Attaches the view before registering, so an event delivered right away finds a view.
     */
    public void attach(SettingsView view) {
        attachView(view);
        EventBus.getDefault().register(this);
    }

    /**
     * Unregisters first, so no event arrives after the view is gone.
     */
    public void detach() {
        EventBus.getDefault().unregister(this);
        detachView();
    }

    /**
     * Pushes the stored places, the place the ongoing notification shows (the chosen one, else the
     * first) and its content label.
     */
    public void loadSettings() {
        List<Address> addresses = AppDataManager.getInstance().getRepository().getAllAddresses();
        long displayedId = SettingsPreferences.getLocationDisplayed(context);
        ArrayList<LocationItem> items = new ArrayList<>();
        LocationItem displayed = null;
        for (Address address : addresses) {
            String name = address.getIsCurrentAddress() ? context.getString(R.string.lbl_current_location) : address.getFormattedAddress();
            LocationItem item = new LocationItem(name, String.valueOf(address.getId()), address.getLatitude(),
                    address.getLongitude(), address.getId() == displayedId);
            // The first row is the fallback, and any row whose id matches the stored one replaces
            // it. With places 1, 2 and 3 and stored id 2, it is place 2; with stored id 9, it is
            // place 1.
            if (displayed == null || item.selected) displayed = item;
            items.add(item);
        }
        getView().onNotificationsLoaded(items);
        // With no stored places, nothing is reported as displayed, though the empty list is still
        // pushed.
        if (displayed != null) {
            getView().onLocationDisplayed(displayed.name, Long.parseLong(displayed.id));
        }
        refreshOngoingNotification();
    }

    public void setTemperatureUnit(String unit) {
        SettingsPreferences.setTemperatureUnit(context, unit);
    }

    public void setWindSpeedUnit(String unit) {
        SettingsPreferences.setWindSpeedUnit(context, unit);
    }

    public void setPressureUnit(String unit) {
        SettingsPreferences.setPressureUnit(context, unit);
    }

    public void setPrecipitationUnit(String unit) {
        SettingsPreferences.setPrecipitationUnit(context, unit);
    }

    public void setTimeFormat(String format) {
        SettingsPreferences.setTimeFormat(context, format);
    }

    public void updateLocations(long id) {
        SettingsPreferences.setLocationDisplayed(context, id);
    }

    /**
     * Shows the label of the stored ongoing-notification content.
     */
    public void refreshOngoingNotification() {
        List<String> values = Arrays.asList(context.getResources().getStringArray(R.array.information_notification_entryvalues_list_preference));
        String[] labels = context.getResources().getStringArray(R.array.information_notification_entries_list_preference);
        // indexOf gives -1 when the stored value is not in the list, and Math.max turns that into
        // the first label. The two arrays must keep the same length and order, since a value's
        // index picks its label.
        int index = values.indexOf(SettingsPreferences.getOngoingNotificationAppearance(context));
        getView().setOngoingNotificationStatus(labels[Math.max(index, 0)]);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSettingChanged(SettingChangedEvent event) {
        // The null check covers delivery to a presenter whose view is not attached.
        if (event.type == SettingEventType.DAILY_NOTIFICATION_ENABLE && getView() != null) {
            getView().updateDailyNotificationStatus();
        }
    }
}
