/*
 * Maps radar layer ids to titles and icons through parallel arrays indexed by the id's position in
 * LAYER_IDS, and builds RadarLayer objects for a requested list of ids.
 */
package com.studio.weather.helpers.radar;

import android.content.Context;

import com.storevn.weather.pro.R;
import com.studio.weather.data.models.RadarLayer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The radar layers the app knows, by layer id (the ids SettingsPreferences stores).
 */
public class RadarLayerRepository {
    /**
     * Each id's position here is its index into TITLES and ICONS, so the three lists must keep the
     * same order and length.
     */
    public static final List<String> LAYER_IDS = Arrays.asList("rain", "clouds", "temp", "wind");

    private static final int[] TITLES = {R.string.lbl_radar_rain, R.string.lbl_radar_clouds,
            R.string.lbl_radar_temp, R.string.lbl_radar_wind};
    private static final int[] ICONS = {R.drawable.ic_layer_rain, R.drawable.ic_layer_clouds,
            R.drawable.ic_layer_temp, R.drawable.ic_layer_wind};

    /** The layers for the given ids, in that order; unknown ids are left out. */
    public static List<RadarLayer> getRadarLayers(Context context, List<String> layerIds) {
        List<RadarLayer> layers = new ArrayList<>();
        for (String id : layerIds) {
            // indexOf gives -1 for an id that is not listed, so a stored "snow" is skipped; a
            // duplicate id in layerIds yields a duplicate layer.
            int i = LAYER_IDS.indexOf(id);
            if (i >= 0) {
                layers.add(new RadarLayer(id, context.getString(TITLES[i]), ICONS[i]));
            }
        }
        return layers;
    }
}
