/*
 * Moves daily-notification settings between SettingsPreferences and a DailyNotificationView, and
 * keeps the reminder schedule in step with them. loadSettings pushes the 12/24-hour flag, the
 * enabled flag and both times to the view. It then has loadLocations build a morning and an
 * afternoon location list from the repository's addresses, marking the addresses whose IDs are
 * stored for each slot. The time and enable saves each write one preference and then reschedule or
 * cancel reminders through ReminderScheduler, while the location saves only store the selected
 * IDs. loadSettings and the bind methods call getView(), so the view must be attached before they
 * run.
 */
package com.studio.weather.ui.dailynotification;

import android.content.Context;

import com.storevn.weather.pro.R;
import com.studio.weather.core.AppDataManager;
import com.studio.weather.settings.SettingsPreferences;
import com.studio.weather.data.models.Address;
import com.studio.weather.data.models.DailyNotification;
import com.studio.weather.core.base.BasePresenter;
import com.studio.weather.utils.notification.ReminderScheduler;
import com.studio.weather.ui.dailynotification.model.LocationItem;

import java.util.ArrayList;
import java.util.List;

public class DailyNotificationPresenter extends BasePresenter<DailyNotificationView> {
    private Context context;

    public DailyNotificationPresenter(Context context) {
        this.context = context;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public void loadSettings() {
        DailyNotification morningTime = SettingsPreferences.getMorningNotification(context);
        DailyNotification afternoonTime = SettingsPreferences.getAfternoonNotification(context);
        // The format flag goes to the view before the times, because the view's time setters read
        // it to choose between 24-hour text and an AM/PM suffix.
        getView().setTwentyFourHourFormat(!SettingsPreferences.isTimeFormat12h(context));
        getView().setNotificationEnabled(SettingsPreferences.isDailyNotificationEnabled(context));
        getView().setMorningTime(morningTime.hours, morningTime.minutes);
        getView().setAfternoonTime(afternoonTime.hours, afternoonTime.minutes);
        loadLocations();
    }

    /**
     * The time is stored before scheduleReminders runs, since that call is given only the context.
     * The caller checks the hour range; this method does not.
     */
    public void saveMorningTime(int hours, int minutes) {
        SettingsPreferences.setMorningNotificationTime(context, hours, minutes);
        ReminderScheduler.scheduleReminders(context);
    }

    /**
     * The flag is stored first, and only then are reminders cancelled when it is off or scheduled
     * when it is on.
     */
    public void saveNotificationEnabled(boolean enabled) {
        SettingsPreferences.setDailyNotificationEnabled(context, enabled);
        if(!enabled){
            ReminderScheduler.cancelReminders(context);
        }else {
            ReminderScheduler.scheduleReminders(context);
        }
    }

    public void saveAfternoonTime(int hours, int minutes) {
        SettingsPreferences.setAfternoonNotificationTime(context, hours, minutes);
        ReminderScheduler.scheduleReminders(context);
    }

    /**
     * Only the IDs of items marked selected are passed on, so a list with nothing selected stores
     * an empty ID list for the slot.
     */
    public void saveMorningLocations(ArrayList<LocationItem> morningLocations) {
        SettingsPreferences.setMorningNotificationLocations(context, getSelectedAddressIds(morningLocations));
    }

    public void saveAfternoonLocations(ArrayList<LocationItem> afternoonLocations) {
        SettingsPreferences.setAfternoonNotificationLocations(context, getSelectedAddressIds(afternoonLocations));
    }

    /**
     * Collects IDs in list order. For items 1 (selected), 2 (not selected) and 3 (selected) it
     * returns "1" and "3".
     */
    private ArrayList<String> getSelectedAddressIds(ArrayList<LocationItem> locations) {
        ArrayList<String> addressIds = new ArrayList<>();
        for (LocationItem location : locations) {
            if (location.selected) {
                addressIds.add(location.id);
            }
        }
        return addressIds;
    }

    public void loadLocations() {
        List<Address> addresses = AppDataManager.getInstance().getRepository().getAllAddresses();
        // With no addresses, the view's lists are left as they were, so a cancelled location
        // dialog keeps the items it already had.
        if (addresses == null || addresses.isEmpty()) {
            return;
        }
        bindMorningLocations(addresses);
        bindAfternoonLocations(addresses);
    }

    /**
     * Builds one unselected item per address, labelled with the current-location string or with
     * the formatted address. An item is then selected if its numeric ID, as text, equals any
     * stored morning ID. For stored IDs "3" and addresses with IDs 1 and 3, only the second item
     * is selected. A stored ID with no matching address selects nothing.
     */
    private void bindMorningLocations(List<Address> addresses) {
        ArrayList<LocationItem> locations = new ArrayList<>();
        ArrayList<String> addressIds = SettingsPreferences.getMorningNotificationLocations(context);

        for (Address address : addresses) {
            String formattedAddress;
            LocationItem locationItem;

            if (address.getIsCurrentAddress()) {
                formattedAddress = context.getString(R.string.lbl_current_location);
            } else {
                formattedAddress = address.getFormattedAddress();
            }

            locationItem = new LocationItem(formattedAddress, String.valueOf(address.getId()), address.getLatitude(), address.getLongitude(), false);
            for (String addressId : addressIds) {
                // The break stops at the first match, so a duplicated stored ID still selects the
                // item once.
                if (locationItem.id.equals(addressId)) {
                    locationItem.selected = true;
                    break;
                }
            }
            locations.add(locationItem);
        }
        getView().setMorningLocations(locations);
    }

    /**
     * Works the same as bindMorningLocations, but reads the afternoon IDs and hands the list to
     * setAfternoonLocations.
     */
    private void bindAfternoonLocations(List<Address> addresses) {
        ArrayList<LocationItem> locations = new ArrayList<>();
        ArrayList<String> addressIds = SettingsPreferences.getAfternoonNotificationLocations(context);

        for (Address address : addresses) {
            String formattedAddress;
            LocationItem locationItem;

            if (address.getIsCurrentAddress()) {
                formattedAddress = context.getString(R.string.lbl_current_location);
            } else {
                formattedAddress = address.getFormattedAddress();
            }

            locationItem = new LocationItem(formattedAddress, String.valueOf(address.getId()), address.getLatitude(), address.getLongitude(), false);
            for (String addressId : addressIds) {
                if (locationItem.id.equals(addressId)) {
                    locationItem.selected = true;
                    break;
                }
            }
            locations.add(locationItem);
        }
        getView().setAfternoonLocations(locations);
    }
}
