/*
 * Screen operations the search presenter drives: the progress bar, address matches, the
 * no-internet notice and the famous-city list.
 */
package com.studio.weather.ui.search;

import com.studio.weather.data.models.FamousCity;
import com.studio.weather.core.base.BaseView;
import com.studio.weather.ui.search.models.AddressComponent;

import java.util.List;

public interface SearchView extends BaseView {

    void showProgress();

    void showAddresses(List<AddressComponent> addresses);

    void showNoInternet();

    void showFamousCities(List<FamousCity> famousCities);
}
