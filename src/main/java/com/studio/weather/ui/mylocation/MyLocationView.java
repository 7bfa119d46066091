/*
 * Callbacks through which the presenter drives the location screen's list, checkbox state and the
 * edit option.
 */
package com.studio.weather.ui.mylocation;

import com.studio.weather.core.base.BaseView;
import com.studio.weather.data.models.Address;

import java.util.ArrayList;

public interface MyLocationView extends BaseView {
    void showAddresses(ArrayList<Address> addresses);

    void setCurrentLocationChecked(boolean checked);

    void setEditModeAvailable(boolean available);
}
