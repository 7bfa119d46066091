package com.studio.weather.permission;

/**
 * Radar settings.
 */
public class RadarConfig {

    /** The radar layer shown until the user picks another. */
    public static final String DEFAULT_LAYER_TYPE = "rain";
}
