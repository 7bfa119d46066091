/*
 * Shows search results, one formatted address per row, and turns a tapped row into an Address for
 * the listener. onBindViewHolder sets the row text and a colour chosen from the dark-background
 * preference. It then attaches a click handler that builds the Address from three parts: the
 * formatted address, the long name of the last address component, and the geometry coordinates.
 * The list and listener are kept as given, and the adapter never changes the list.
 */
package com.studio.weather.ui.search.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import common.utils.PrefUtils;

import com.storevn.weather.pro.R;
import com.studio.weather.data.models.Address;
import com.studio.weather.utils.WeatherUtils;
import com.studio.weather.ui.search.OnAddressSelectedListener;
import com.studio.weather.ui.search.models.AddressComponent;
import com.studio.weather.ui.search.models.Components;
import com.studio.weather.ui.search.models.Location;

import java.util.ArrayList;

public class AddressSearchAdapter extends RecyclerView.Adapter<AddressSearchAdapter.MyViewHolder> {

    private Context context;
    private ArrayList<AddressComponent> addresses;
    private OnAddressSelectedListener listener;

    public AddressSearchAdapter(Context context, ArrayList<AddressComponent> addresses, OnAddressSelectedListener listener) {
        this.context = context;
        this.addresses = addresses;
        this.listener = listener;
    }

    /**
     * Returns the long_name of the last entry in address_components, or "" when that list is null
     * or empty; for example, a list of three components yields the third one's long_name.
     */
    private String getLastComponentName(AddressComponent addressComponent) {
        String countryName = "";
        if (addressComponent.address_components != null && !addressComponent.address_components.isEmpty()) {
            ArrayList<Components> list_address_components
                    = addressComponent.address_components;
            countryName = list_address_components.get(list_address_components.size() - 1).long_name;
        }
        return countryName;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.adapter_search_address, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public int getItemCount() {
        return addresses.size();
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        AddressComponent addressComponent = addresses.get(position);
        holder.tvAddress.setText(addressComponent.formatted_address);

        // Reads the same ".DARK_BACKGROUND_ENABLE" flag as the settings screen, defaulting to
        // false; the colour is set on every bind so a recycled row never keeps the other mode's
        // colour.
        if (PrefUtils.getBoolean(context, ".DARK_BACKGROUND_ENABLE", false)) {
            holder.tvAddress.setTextColor(Color.WHITE);
        } else
            holder.tvAddress.setTextColor(context.getResources().getColor(R.color.menu_background_grey));

        // The lambda captures this row's AddressComponent, so a recycled holder gets a fresh
        // listener on each bind; geometry and its location must be non-null here or the tap
        // throws.
        holder.tvAddress.setOnClickListener(view -> {
            String address_name = addressComponent.formatted_address;
            String country_name = getLastComponentName(addressComponent);
            Location location = addressComponent.geometry.location;
            Address address = WeatherUtils.createAddress(address_name, country_name, location.lat, location.lng);
            listener.onAddressSelected(address);
        });
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.tv_address)
        TextView tvAddress;

        public MyViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
