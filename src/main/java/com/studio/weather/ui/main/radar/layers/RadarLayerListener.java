/*
 * Callbacks for the layer panel closing and for a picked layer key.
 */
package com.studio.weather.ui.main.radar.layers;

public interface RadarLayerListener {
    void onClosed();
    void onLayerSelected(String layer);
}
