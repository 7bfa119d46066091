/*
 * Serves fixed configuration values from one shared instance; the getters can be called before or
 * without init.
 */
package com.studio.weather.config;

import android.content.Context;

/**
 * Values the app reads at start (times in milliseconds): fixed defaults, ready as soon as the
 * app asks for them.
 */
public class RemoteConfig {
    private static final RemoteConfig INSTANCE = new RemoteConfig();

    public static RemoteConfig getInstance() {
        return INSTANCE;
    }

    /** Nothing to fetch: the defaults below are ready at once. */
    public void init(Context context) {
    }

    public long getSplashTimeout() {
        // 3000 ms, three seconds.
        return 3000;
    }

    public long getAdTimeout() {
        // 4000 ms, four seconds.
        return 4000;
    }

    public boolean isBottomNavHidden() {
        // The bottom navigation is shown and adaptive banners are on.
        return false;
    }

    public boolean isAdaptiveBannerEnabled() {
        return true;
    }
}
