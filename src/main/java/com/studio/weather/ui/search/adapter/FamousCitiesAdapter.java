/*
 * Lists famous cities as tappable labels, drawing the selected one with the selected background
 * and white text and the others with the plain background. Tapping an unselected city builds an
 * Address from its stored name, country and coordinates and hands it to the listener. It then sets
 * the app's current location to those coordinates through AppDataManager's location manager.
 * Tapping the selected city does nothing.
 */
package com.studio.weather.ui.search.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.storevn.weather.pro.R;
import com.studio.weather.data.models.Address;
import com.studio.weather.data.models.FamousCity;
import com.studio.weather.core.AppDataManager;
import com.studio.weather.utils.WeatherUtils;
import com.studio.weather.ui.search.OnAddressSelectedListener;

import java.util.ArrayList;

public class FamousCitiesAdapter extends RecyclerView.Adapter<FamousCitiesAdapter.FamousCityViewHolder> {

    private Context context;
    private ArrayList<FamousCity> cities;
    private OnAddressSelectedListener listener;

    public FamousCitiesAdapter(Context context, ArrayList<FamousCity> cities, OnAddressSelectedListener listener) {
        this.context = context;
        this.cities = cities;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return cities.size();
    }

    @Override
    public void onBindViewHolder(FamousCityViewHolder holder, int position) {
        FamousCity city = cities.get(position);
        holder.cityName.setText(city.getCity_name());
        // Both branches set background and text colour, so a recycled row never keeps the other
        // state's look.
        if (city.getSelected()) {
            holder.cityName.setBackgroundResource(R.drawable.bg_famous_local_city_selected);
            holder.cityName.setTextColor(Color.parseColor("#FFFFFF"));
        } else {
            holder.cityName.setBackgroundResource(R.drawable.bg_famous_local_city);
            holder.cityName.setTextColor(Color.parseColor("#0891d2"));
        }

        holder.itemView.setOnClickListener(view -> {
            // The selected flag is read when the tap happens, so taps on the current city are
            // ignored and the listener and location update run only for a change.
            if (!city.getSelected()) {
                Address address = WeatherUtils.createAddress(city.getAddress_name(), city.getCountry_name(),
                        city.getLatitude(), city.getLongitude());
                listener.onAddressSelected(address);
                // Runs after the listener has the Address, with the same coordinates.
                AppDataManager.getInstance().getLocationManager().setCurrentLocation(city.getLatitude(), city.getLongitude(), true);
            }
        });
    }

    @Override
    public FamousCityViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new FamousCityViewHolder(LayoutInflater.from(context).inflate(R.layout.adapter_famous_cities, parent, false));
    }

    public class FamousCityViewHolder extends RecyclerView.ViewHolder {
        public TextView cityName;

        public FamousCityViewHolder(View itemView) {
            super(itemView);
            // Looked up with findViewById rather than a binding, so the row layout must hold
            // tv_city_name as a TextView.
            cityName = itemView.findViewById(R.id.tv_city_name);
        }
    }
}
