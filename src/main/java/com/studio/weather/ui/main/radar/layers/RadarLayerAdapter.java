/*
 * Shows a list of radar layers, each with an icon and title, and marks the row whose layer key
 * equals the current selection. Tapping a row stores that key as the new selection, reports it
 * through the listener and redraws every row so that only the tapped one keeps its indicator.
 */
package com.studio.weather.ui.main.radar.layers;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.storevn.weather.pro.R;
import com.studio.weather.data.models.RadarLayer;

import java.util.List;

public class RadarLayerAdapter extends RecyclerView.Adapter<RadarLayerAdapter.LayerViewHolder> {

    private Context context;
    private List<RadarLayer> layers;
    /**
     * Key of the chosen layer, compared with each RadarLayer's layer field; it starts as the
     * constructor's value and is replaced on each tap.
     */
    private String selectedLayer;
    private RadarLayerListener listener;

    public RadarLayerAdapter(Context context, List<RadarLayer> layers, String selectedLayer, RadarLayerListener listener) {
        this.context = context;
        this.layers = layers;
        this.selectedLayer = selectedLayer;
        this.listener = listener;
    }

    @Override
    public LayerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.adapter_radar_layer, parent, false);
        return new LayerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(LayerViewHolder holder, int position) {
        RadarLayer layer = layers.get(position);
        holder.icon.setImageResource(layer.icon);
        holder.title.setText(layer.title);
        // Calls equals on the row's key, so a null selection shows no indicator; with selection
        // "rain", only the row whose key is "rain" gets VISIBLE.
        if (layer.layer.equals(selectedLayer)) {
            holder.selectedIndicator.setVisibility(View.VISIBLE);
        } else {
            holder.selectedIndicator.setVisibility(View.GONE);
        }
        holder.itemContainer.setOnClickListener(view -> {
            selectedLayer = layer.layer;
            if (listener != null) {
                listener.onLayerSelected(selectedLayer);
            }
            // Rebinds all rows, because the previously selected row, wherever it is, must hide its
            // indicator.
            notifyDataSetChanged();
        });
    }

    @Override
    public int getItemCount() {
        return layers.size();
    }

    /**
     * Holds the four child views, looked up once per inflated row so binding does no lookups.
     */
    public class LayerViewHolder extends RecyclerView.ViewHolder {
        public ImageView icon;
        public TextView title;
        public View selectedIndicator;
        public View itemContainer;

        public LayerViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.img_radar_layer);
            title = itemView.findViewById(R.id.tv_radar_layer_title);
            selectedIndicator = itemView.findViewById(R.id.img_item_selected);
            itemContainer = itemView.findViewById(R.id.item_view);
        }
    }
}
