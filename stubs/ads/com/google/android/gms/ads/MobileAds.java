// Stand-in for the ads SDK (com.google.android.gms.ads): nothing to initialise.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    private MobileAds() {
    }

    public static void initialize(Context context) {
    }
}
