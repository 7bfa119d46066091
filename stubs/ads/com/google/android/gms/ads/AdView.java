// Stand-in for the ads SDK (com.google.android.gms.ads): an empty banner view that never fills.
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    private AdSize adSize;
    private String adUnitId;
    private AdListener adListener;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /** A destroyed banner's pending result reaches no listener. */
    public void destroy() {
        adListener = null;
    }

    /** The listener in place when the result arrives is told. */
    public void loadAd(AdRequest request) {
        // Unlike the real SDK, which throws when size or unit id is unset, this loads without
        // checking either.
        AdLoads.fail(new AdListener() {
            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
                if (adListener != null) {
                    adListener.onAdFailedToLoad(adError);
                }
            }
        });
    }
}
