/*
 * Builds the radar tab and adds a RadarLayerView panel listing RadarLayerRepository.LAYER_IDS. It
 * shows the title of the layer stored in settings. A tap on the layers label opens the panel.
 * Picking a layer calls onLayerSelected, which stores the layer, redraws the label and closes the
 * panel. setAddress fills the place line on its own and needs a non-null address.
 */
package com.studio.weather.ui.main.radar;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.storevn.weather.pro.R;
import com.studio.weather.base.mvp.layout.BaseLayout;
import com.studio.weather.data.models.Address;
import com.studio.weather.data.models.RadarLayer;
import com.studio.weather.helpers.radar.RadarLayerRepository;
import com.studio.weather.settings.SettingsPreferences;
import com.studio.weather.ui.main.radar.layers.RadarLayerListener;
import com.studio.weather.ui.main.radar.layers.RadarLayerView;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * The radar tab: the stored radar layer over a place. The view names the place, its coordinates
 * and the layer; the layer panel picks and stores the layer.
 */
@SuppressLint("ViewConstructor")
public class RadarView extends BaseLayout implements RadarLayerListener {
    private TextView tvPlace;
    private TextView tvLayer;
    private RadarLayerView layerView;

    public RadarView(Context context) {
        super(context);
        // onCreate runs from the constructor, so the text views exist before setAddress can be
        // called.
        onCreate();
    }

    @Override
    public void onCreate() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.view_radar, this, false);
        addView(view);
        tvPlace = view.findViewById(R.id.tv_radar_place);
        tvLayer = view.findViewById(R.id.tv_radar_layer);
        // This view is the panel's listener, so a selection in the panel comes back to
        // onLayerSelected.
        layerView = new RadarLayerView(getContext(), RadarLayerRepository.LAYER_IDS, this);
        ((ViewGroup) view.findViewById(R.id.fr_radar_layers)).addView(layerView);
        view.findViewById(R.id.tv_radar_layers).setOnClickListener(v -> layerView.open());
        showLayer();
    }

    public void setAddress(Address address) {
        // Locale.US keeps a dot as the decimal separator; the coordinates are rounded to four
        // places, so 21.02851 shows as 21.0285.
        tvPlace.setText(String.format(Locale.US, "%s\n%.4f, %.4f", address.getFormattedAddress(),
                address.getLatitude(), address.getLongitude()));
    }

    private void showLayer() {
        String layer = SettingsPreferences.getRadarLayerType(getContext());
        // Only the stored id is looked up; if the repository returns no layer for it, the raw id
        // is shown in place of a title.
        List<RadarLayer> layers = RadarLayerRepository.getRadarLayers(getContext(), Collections.singletonList(layer));
        tvLayer.setText(getContext().getString(R.string.lbl_radar_of, layers.isEmpty() ? layer : layers.get(0).title));
    }

    @Override
    public void onLayerSelected(String layer) {
        // The layer is stored before showLayer, since showLayer reads it back from settings.
        SettingsPreferences.setRadarLayerType(getContext(), layer);
        showLayer();
        layerView.close();
    }

    /**
     * Closing the panel needs no action here.
     */
    @Override
    public void onClosed() {
    }
}
