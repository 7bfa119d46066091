/*
 * Builds the hourly list of one place from the weather stored in the AppDataManager repository
 * when the view is created. Each hour becomes one text row with date, time, temperature and
 * summary in the forecast's time zone. If a time was passed, the row whose hour equals it is
 * marked selected and remembered. A posted runnable then scrolls to that row once layout has run.
 */
package com.studio.weather.ui.hourly;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.storevn.weather.pro.R;
import com.studio.weather.common.base.BaseFragment;
import com.studio.weather.core.AppDataManager;
import com.studio.weather.data.models.Address;
import com.studio.weather.data.models.weather.DataHour;
import com.studio.weather.data.models.weather.WeatherEntity;
import com.studio.weather.ui.main.weather.WeatherDetailsView;
import com.studio.weather.utils.WeatherUtils;
import com.studio.weather.utils.DateFormatter;
import com.studio.weather.utils.TimeZoneUtils;

import java.util.TimeZone;

/**
 * The hourly forecast of one place, over the main screen's pages; opened at a time (the
 * forecast's epoch seconds), it scrolls to that hour.
 */
public class HourlyFragment extends BaseFragment {
    /**
     * The row to scroll to; it stays null when no hour matches the requested time.
     */
    private View selectedHour;

    public static Fragment newInstance(long addressId) {
        // Time 0 stands for "no hour chosen", so the list opens at the top.
        return newInstanceByTime(addressId, 0);
    }

    public static Fragment newInstanceByTime(long addressId, long time) {
        Bundle args = new Bundle();
        args.putLong("address_id", addressId);
        args.putLong("time", time);
        HourlyFragment fragment = new HourlyFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_forecast_details, container, false);
        long addressId = getArguments().getLong("address_id");
        long time = getArguments().getLong("time");
        Address address = AppDataManager.getInstance().getRepository().getAddress(addressId);
        WeatherEntity weather = AppDataManager.getInstance().getRepository().getWeather(addressId);
        if (address != null) {
            ((TextView) view.findViewById(R.id.tv_details_title))
                    .setText(getString(R.string.lbl_hourly_title, address.getFormattedAddress()));
        }
        LinearLayout list = view.findViewById(R.id.ll_details);
        if (weather != null && weather.getHourly() != null && weather.getHourly().getData() != null) {
            TimeZone timeZone = TimeZoneUtils.getTimeZone(weather);
            // Day name and day/month, then the time pattern WeatherDetailsView picks for this
            // context.
            String pattern = "EEE dd/MM " + WeatherDetailsView.getTimePattern(getContext());
            for (DataHour hour : weather.getHourly().getData()) {
                // hour.getTime() is in seconds and the formatter takes milliseconds, hence * 1000.
                TextView item = WeatherDetailsView.addItem(list, DateFormatter.format(hour.getTime() * 1000, timeZone, pattern)
                        + "  " + WeatherUtils.formatTemperature(getContext(), hour.getTemperature())
                        + "  " + hour.getSummary());
                // Exact equality: the caller must pass an hour's own time in seconds, and a time
                // that falls between two hours selects nothing.
                if (hour.getTime() == time) {
                    selectedHour = item;
                    item.setSelected(true);
                }
            }
        }
        ScrollView scrollView = view.findViewById(R.id.sv_details);
        // Posted because getTop is 0 until the list has been laid out; the runnable runs after the
        // layout pass.
        scrollView.post(() -> {
            if (selectedHour != null) {
                scrollView.scrollTo(0, selectedHour.getTop());
            }
        });
        return view;
    }
}
