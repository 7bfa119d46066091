/*
 * Reads and changes saved addresses through the repository and pushes the results to the attached
 * view. If the shared data manager has no repository yet, the constructor initializes it with the
 * application context, then registers on EventBus. detachView unregisters, so every presenter must
 * be detached. removeAddress does not refresh the view itself. The shown list is reloaded whenever
 * an ADDRESS_LIST_CHANGED event arrives on the main thread.
 */
package com.studio.weather.ui.mylocation;

import android.content.Context;

import com.studio.weather.core.base.BasePresenter;
import com.studio.weather.data.models.Address;
import com.studio.weather.core.AppDataManager;
import com.studio.weather.core.events.AddressEvent;
import com.studio.weather.core.events.AddressEventType;
import com.studio.weather.core.local.database.AddressRepository;
import com.studio.weather.settings.SettingsPreferences;
import com.studio.weather.utils.notification.NotificationScheduler;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MyLocationPresenter extends BasePresenter<MyLocationView> {

    private AddressRepository addressRepository;
    private Context context;
    /**
     * The last list read from the repository, null until loadAddresses or an event fills it. It is
     * read by updateEditModeAvailability.
     */
    private List<Address> addresses;

    public MyLocationPresenter(Context context) {
        this.context = context;
        addressRepository = AppDataManager.getInstance().getRepository();
        if (addressRepository == null) {
            AppDataManager.getInstance().init(context.getApplicationContext());
            addressRepository = AppDataManager.getInstance().getRepository();
        }
        EventBus.getDefault().register(this);
    }

    @Override
    public void detachView() {
        super.detachView();
        EventBus.getDefault().unregister(this);
    }

    public void setCurrentLocationEnabled(boolean enabled) {
        // The view is updated first, which also sets the activity's guard flag, before the
        // repository and preferences change.
        getView().setCurrentLocationChecked(enabled);
        if (enabled) {
            addressRepository.addCurrentLocation();
        } else {
            addressRepository.removeCurrentLocation();
        }
        SettingsPreferences.setCurrentLocationEnabled(context, enabled);
        if (SettingsPreferences.isOngoingNotificationEnabled(context)) {
            NotificationScheduler.updateNotification(context.getApplicationContext());
        }
    }

    public void removeAddress(Address address) {
        // This check applies only when current location is off. The notification is refreshed if
        // the removed address is the only one, or the first in getAllAddresses. With [A, B],
        // removing A refreshes it and removing B does not. The refresh runs before the deletion.
        if (!SettingsPreferences.isCurrentLocationEnabled(context)) {
            List<Address> list = addressRepository.getAllAddresses();
            // The removed address is the only or the first one
            if (list.size() == 1 || list.get(0).getId() == address.getId()) {
                if (SettingsPreferences.isOngoingNotificationEnabled(context)) {
                    NotificationScheduler.updateNotification(context.getApplicationContext());
                }
            }
        }
        // The notification entry for this address is keyed by its id as a string.
        SettingsPreferences.removeNotificationLocation(context, String.valueOf(address.getId()));
        addressRepository.deleteAddress(address);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(AddressEvent event) {
        // Events can arrive while no view is attached, and those events are skipped.
        if (getView() == null) {
            return;
        }
        if (event.type == AddressEventType.ADDRESS_LIST_CHANGED) {
            addresses = addressRepository.getSavedAddresses();
            // A copy is passed, so the activity's clear and addAll never touch this presenter's
            // list.
            getView().showAddresses(new ArrayList<>(addresses));
            updateEditModeAvailability();
        }
    }

    public void loadAddresses() {
        addresses = addressRepository.getSavedAddresses();
        // The checkbox is set from the saved preference before the list is shown.
        getView().setCurrentLocationChecked(SettingsPreferences.isCurrentLocationEnabled(context));
        getView().showAddresses(new ArrayList<>(addresses));
        updateEditModeAvailability();
    }

    private void updateEditModeAvailability() {
        // A null or empty list hides editing, and one or more addresses offers it.
        if (addresses != null && addresses.size() > 0) {
            getView().setEditModeAvailable(true);
        } else {
            getView().setEditModeAvailable(false);
        }
    }
}
