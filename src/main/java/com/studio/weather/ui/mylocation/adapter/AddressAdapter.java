/*
 * Lists the stored places by formatted address. Outside edit mode, a tap on a row passes the name
 * to navigateToAddress and the delete icon passes the Address to onDeleteAddress. In edit mode the
 * checkbox shows and a tap toggles the place in the selection. Leaving edit mode clears the
 * selection. The list is shared by reference, so the owner must notify the adapter after changing
 * it.
 */
package com.studio.weather.ui.mylocation.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.storevn.weather.pro.R;
import com.studio.weather.data.models.Address;

import java.util.ArrayList;
import java.util.List;

/**
 * The stored places. In edit mode a tap ticks or unticks a row; otherwise a tap opens the place on
 * the main screen and the row's delete icon removes it.
 */
public class AddressAdapter extends RecyclerView.Adapter<AddressAdapter.ViewHolder> {

    public interface AddressAdapterListener {
        void onDeleteAddress(Address address);

        void navigateToAddress(String addressName);
    }

    private final Context context;
    private final List<Address> addresses;
    /**
     * Matched through contains and remove, so the Address equals method decides membership;
     * getSelectedAddresses returns this same list.
     */
    private final List<Address> selectedAddresses = new ArrayList<>();
    /**
     * The click lambda reads this at tap time, so a mode switch applies without waiting for a
     * rebind.
     */
    private boolean editMode;
    private final AddressAdapterListener listener;

    public AddressAdapter(Context context, List<Address> addresses, boolean editMode, AddressAdapterListener listener) {
        this.context = context;
        this.addresses = addresses;
        this.editMode = editMode;
        this.listener = listener;
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        // Leaving edit mode drops the selection, so reopening it starts with nothing ticked.
        if (!editMode) {
            selectedAddresses.clear();
        }
        notifyDataSetChanged();
    }

    public void selectAll() {
        // Cleared first so that places already selected aren't added twice.
        selectedAddresses.clear();
        selectedAddresses.addAll(addresses);
        notifyDataSetChanged();
    }

    public List<Address> getSelectedAddresses() {
        return selectedAddresses;
    }

    @Override
    public int getItemCount() {
        return addresses.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.adapter_my_location, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Address address = addresses.get(position);
        holder.tvName.setText(address.getFormattedAddress());
        holder.cbSelect.setVisibility(editMode ? View.VISIBLE : View.GONE);
        // The checked state is rebuilt from the selection on every bind, since recycled rows keep
        // the previous row's state.
        holder.cbSelect.setChecked(selectedAddresses.contains(address));
        holder.ivDelete.setVisibility(editMode ? View.GONE : View.VISIBLE);
        holder.ivDelete.setOnClickListener(v -> listener.onDeleteAddress(address));
        View.OnClickListener onRow = v -> {
            if (!editMode) {
                listener.navigateToAddress(address.getFormattedAddress());
                return;
            }
            // remove returns false when the place wasn't selected, and it is then added, so one
            // tap toggles it.
            if (!selectedAddresses.remove(address)) {
                selectedAddresses.add(address);
            }
            // The holder's current position is used because the bound position may have shifted
            // since binding.
            notifyItemChanged(holder.getAdapterPosition());
        };
        // The same handler goes on the row, the name and the checkbox, so a checkbox tap goes
        // through the same toggle as the rest of the row.
        holder.itemView.setOnClickListener(onRow);
        holder.tvName.setOnClickListener(onRow);
        holder.cbSelect.setOnClickListener(onRow);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        final CheckBox cbSelect;
        final TextView tvName;
        final ImageView ivDelete;

        ViewHolder(View itemView) {
            super(itemView);
            cbSelect = itemView.findViewById(R.id.cb_select_address);
            tvName = itemView.findViewById(R.id.tv_address_name);
            ivDelete = itemView.findViewById(R.id.iv_delete_address);
        }
    }
}
