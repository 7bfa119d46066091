/*
 * A single address component; only its long name is kept.
 */
package com.studio.weather.ui.search.models;

public class Components {
    public String long_name;
}
