/*
 * Public fields, set once by the constructor, whose argument order is layer, title, icon.
 */
package com.studio.weather.data.models;

/**
 * One radar overlay the user can choose, keyed by its layer id.
 */
public class RadarLayer {
    public int icon;
    public String title;
    public String layer;

    public RadarLayer(String layer, String title, int icon) {
        this.layer = layer;
        this.title = title;
        this.icon = icon;
    }
}
