/*
 * Keeps two app-wide banner loaders in static fields; destroyAll destroys each one that is set and
 * clears its field.
 */
package com.studio.weather.ads;

public class BannerAdHolder {
    public static BannerAdLoader mainBanner;
    public static BannerAdLoader exitBanner;

    public static void destroyAll() {
        if (mainBanner != null) {
            mainBanner.destroy();
            mainBanner = null;
        }
        if (exitBanner != null) {
            exitBanner.destroy();
            exitBanner = null;
        }
    }
}
