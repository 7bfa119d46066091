// Stand-in for the ads SDK (com.google.android.gms.ads): there is no ad server, so a load never
// fills. As in the real SDK, the result arrives later on the main thread, never inside loadAd.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

final class AdLoads {
    private AdLoads() {
    }

    static void fail(AdListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) {
                listener.onAdFailedToLoad(new LoadAdError(LoadAdError.ERROR_CODE_NO_FILL, "No fill."));
            }
        });
    }
}
