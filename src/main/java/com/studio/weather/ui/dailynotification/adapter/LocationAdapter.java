/*
 * Shows each LocationItem of a caller-owned list as a checkbox row, without copying the list.
 * Clicks write selected straight back into the items, so the caller reads the choices from its own
 * list. Any change to that list needs a notify call before it shows.
 */
package com.studio.weather.ui.dailynotification.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.recyclerview.widget.RecyclerView;

import com.storevn.weather.pro.R;
import com.studio.weather.ui.dailynotification.model.LocationItem;

import java.util.ArrayList;

/**
 * Multi-select list of places: a tap toggles the row's item in the caller's own list.
 */
public class LocationAdapter extends RecyclerView.Adapter<LocationAdapter.Holder> {
    private final Context context;
    private final ArrayList<LocationItem> items;

    public LocationAdapter(Context context, ArrayList<LocationItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_location_check, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        LocationItem item = items.get(position);
        holder.checkBox.setText(item.name);
        // The checked state is set from the item on every bind, because a recycled checkbox still
        // holds the previous row's state.
        holder.checkBox.setChecked(item.selected);
        // The listener is replaced on every bind, so a recycled row writes to the item it is bound
        // to now; isChecked is read after the click, so it gives the toggled state.
        holder.checkBox.setOnClickListener(v -> item.selected = holder.checkBox.isChecked());
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final CheckBox checkBox;

        Holder(View view) {
            super(view);
            checkBox = view.findViewById(R.id.cb_location);
        }
    }
}
