/*
 * Shows a list of places, one name per row, and hands the tapped row's name and numeric id to the
 * listener. It keeps the caller's list itself, so changes to that list need a RecyclerView notify
 * call to appear.
 */
package com.studio.weather.ui.settings.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.storevn.weather.pro.R;
import com.studio.weather.ui.dailynotification.model.LocationItem;

import java.util.ArrayList;

/**
 * Single-choice list of places: a tap hands the row's name and place id to the listener.
 */
public class LocationsAdapter extends RecyclerView.Adapter<LocationsAdapter.Holder> {

    public interface OnLocationSelected {
        void onSelected(String address, long id);
    }

    private final Context context;
    private final ArrayList<LocationItem> items;
    private final OnLocationSelected listener;

    public LocationsAdapter(Context context, ArrayList<LocationItem> items, OnLocationSelected listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_location_single, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        LocationItem item = items.get(position);
        holder.name.setText(item.name);
        // The listener is set again on each bind, so a recycled row reports its current item. The
        // id must parse as a long ("12" gives 12), or the tap throws.
        holder.itemView.setOnClickListener(v -> listener.onSelected(item.name, Long.parseLong(item.id)));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView name;

        Holder(View view) {
            super(view);
            // Looked up once per holder, not on every bind.
            name = view.findViewById(R.id.tv_location_name);
        }
    }
}
