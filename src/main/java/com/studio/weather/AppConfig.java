/*
 * Compile-time build flags for the free variant, and one shared instance whose getter supplies the
 * app-open ad's waiting time.
 */
package com.studio.weather;

/**
 * Build flags. This package is the free app: not pro, ads on.
 */
public class AppConfig {

    public static final boolean isPro = false;

    public static final boolean isAdsEnabled = !isPro;

    private static final AppConfig CONFIG = new AppConfig();

    public static AppConfig getConfig() {
        return CONFIG;
    }

    /**
     * How long, in milliseconds, the app-open ad waits after it was last shown.
     */
    public long getOpaTimeout() {
        // 4 × 60 × 60 × 1000 = 14,400,000 ms, which is four hours.
        return 4 * 60 * 60 * 1000L;
    }
}
