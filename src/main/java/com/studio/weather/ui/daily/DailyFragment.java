/*
 * Reads the place and its stored weather synchronously from the AppDataManager repository when the
 * view is created. It fills a shared details layout with a title built from the formatted address
 * and one row per daily data entry. Nothing is reloaded afterwards, so the screen shows the data
 * stored at creation time.
 */
package com.studio.weather.ui.daily;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.storevn.weather.pro.R;
import com.studio.weather.common.base.BaseFragment;
import com.studio.weather.core.AppDataManager;
import com.studio.weather.data.models.Address;
import com.studio.weather.data.models.weather.DataDay;
import com.studio.weather.data.models.weather.WeatherEntity;
import com.studio.weather.ui.main.weather.WeatherDetailsView;
import com.studio.weather.utils.TimeZoneUtils;

/**
 * The daily forecast of one place, over the main screen's pages.
 */
public class DailyFragment extends BaseFragment {

    public static Fragment newInstance(long addressId) {
        Bundle args = new Bundle();
        // The id travels in the arguments, so a fragment the system recreates shows the same
        // place.
        args.putLong("address_id", addressId);
        DailyFragment fragment = new DailyFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_forecast_details, container, false);
        // getArguments must be non-null here, so the fragment has to be created through
        // newInstance.
        long addressId = getArguments().getLong("address_id");
        Address address = AppDataManager.getInstance().getRepository().getAddress(addressId);
        WeatherEntity weather = AppDataManager.getInstance().getRepository().getWeather(addressId);
        // A missing place leaves the layout's default title; missing weather, a missing daily
        // block or a missing data list leaves the list empty.
        if (address != null) {
            ((TextView) view.findViewById(R.id.tv_details_title))
                    .setText(getString(R.string.lbl_daily_title, address.getFormattedAddress()));
        }
        LinearLayout list = view.findViewById(R.id.ll_details);
        if (weather != null && weather.getDaily() != null && weather.getDaily().getData() != null) {
            for (DataDay day : weather.getDaily().getData()) {
                // Each day is formatted in the place's time zone, taken from the weather, rather
                // than the device's.
                WeatherDetailsView.addItem(list, WeatherDetailsView.formatDay(getContext(), day, TimeZoneUtils.getTimeZone(weather)));
            }
        }
        return view;
    }
}
