// Stand-in for the ads SDK (com.google.android.gms.ads): a full-screen ad that never loads.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    private String adUnitId;
    private AdListener adListener;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /** The listener set after loadAd (as the app does) still hears the result. */
    public void loadAd(AdRequest request) {
        // No unit-id check here, unlike the real SDK, which throws if loadAd comes before
        // setAdUnitId.
        AdLoads.fail(new AdListener() {
            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
                if (adListener != null) {
                    adListener.onAdFailedToLoad(adError);
                }
            }
        });
    }

    public boolean isLoaded() {
        return false;
    }

    /** Nothing is ever loaded, so there is nothing to show. */
    public void show() {
    }
}
