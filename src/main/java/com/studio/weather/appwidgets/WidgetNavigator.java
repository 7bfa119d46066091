/*
 * Steps a widget through the listed places in a loop. Each move rereads the list, finds the
 * widget's place, steps by one, stores the new id and broadcasts a redraw of that one widget.
 */
package com.studio.weather.appwidgets;

import android.content.Context;

import com.studio.weather.appwidgets.provider.WidgetServiceController;
import com.studio.weather.appwidgets.provider.WidgetStorage;
import com.studio.weather.core.local.database.AddressRepository;
import com.studio.weather.data.models.Address;

import java.util.List;

/**
 * Moves a widget to the next or previous stored place, round the list, and redraws it.
 */
public class WidgetNavigator {

    private final AddressRepository repository;

    public WidgetNavigator(AddressRepository repository) {
        this.repository = repository;
    }

    public void showNext(Context context, int appWidgetId) {
        move(context, appWidgetId, 1);
    }

    public void showPrevious(Context context, int appWidgetId) {
        move(context, appWidgetId, -1);
    }

    private void move(Context context, int appWidgetId, int step) {
        List<Address> addresses = repository.getAllAddresses();
        // With no places nothing changes, so the modulo below never divides by zero.
        if (addresses.isEmpty()) {
            return;
        }
        long addressId = WidgetStorage.getAddressId(context, appWidgetId);
        // An id that is not in the list, such as 0 before any place was chosen, starts from index
        // 0.
        int index = 0;
        for (int i = 0; i < addresses.size(); i++) {
            if (addresses.get(i).getId() == addressId) {
                index = i;
            }
        }
        // Adding the size keeps the sum non-negative: with 3 places, index 0 and step -1 give (0 -
        // 1 + 3) % 3 = 2, the last place.
        index = (index + step + addresses.size()) % addresses.size();
        WidgetStorage.setAddressId(context, appWidgetId, addresses.get(index).getId());
        WidgetServiceController.refreshWidget(context, appWidgetId);
    }
}
