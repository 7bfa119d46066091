/*
 * Callback through which a list hands the chosen address back to its host.
 */
package com.studio.weather.ui.search;

import com.studio.weather.data.models.Address;

public interface OnAddressSelectedListener {

    void onAddressSelected(Address address);

}
