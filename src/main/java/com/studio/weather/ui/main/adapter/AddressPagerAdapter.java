/*
 * Creates an AddressFragment for each stored place from the list it is given, passing the place's
 * id and position. It refreshes a page through the WeatherDetailsView map that the screen
 * supplies. The list is held by reference, so the owner must call notifyDataSetChanged after
 * changing it.
 */
package com.studio.weather.ui.main.adapter;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.studio.weather.data.models.Address;
import com.studio.weather.ui.main.weather.AddressFragment;
import com.studio.weather.ui.main.weather.WeatherDetailsView;
import com.studio.weather.ui.main.weather.WeatherView;

import java.util.ArrayList;
import java.util.Map;

/**
 * One page per listed place. The pages' views are kept by the screen, keyed by place id.
 */
public class AddressPagerAdapter extends FragmentStatePagerAdapter {
    private final ArrayList<Address> addresses;
    private Map<Long, WeatherDetailsView> weatherViews;

    public AddressPagerAdapter(FragmentManager fm, Context context, ArrayList<Address> addresses,
                               Map<Long, WeatherDetailsView> weatherViews, WeatherView weatherView) {
        // Only the fragment on screen is moved to the resumed state; the others stop at started.
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.addresses = addresses;
        this.weatherViews = weatherViews;
    }

    @Override
    public Fragment getItem(int position) {
        return AddressFragment.newInstance(addresses.get(position).getId(), position);
    }

    @Override
    public int getCount() {
        return addresses.size();
    }

    /** Refreshes the page at this position, when it exists and its view is built. */
    public void updatePage(int position) {
        // Positions outside the list, for example -1 or a stale index after a removal, are
        // ignored.
        if (position < 0 || position >= addresses.size()) {
            return;
        }
        // The lookup is by place id, so a page whose view isn't in the map gets no refresh.
        WeatherDetailsView view = weatherViews.get(addresses.get(position).getId());
        if (view != null) {
            view.refresh();
        }
    }

    /**
     * Replaces the map; later updatePage calls look up views in the new one.
     */
    public void setWeatherViews(Map<Long, WeatherDetailsView> weatherViews) {
        this.weatherViews = weatherViews;
    }
}
