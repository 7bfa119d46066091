/*
 * Builds banner and interstitial ads and places banners in containers. attachTo moves a banner
 * from its old parent into the target and bottom-centres it, while setHeight sizes the container
 * to a pixel height or WRAP_CONTENT. getAdSize picks an anchored adaptive size from the screen
 * width when remote config allows it, and the standard banner size otherwise.
 */
package com.studio.weather.ads;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.studio.weather.AppConfig;
import com.studio.weather.config.RemoteConfig;

import common.utils.LogUtils2;

public class BannerAdUtils {

    /**
     * A null banner or disabled ads empty the group and let it wrap content. Exceptions are
     * logged, not thrown.
     */
    public static void attachTo(ViewGroup group, AdView adView) {
        try {
            if (adView == null || !AppConfig.isAdsEnabled) {
                group.removeAllViews();
                setHeight(group, 0);
                return;
            }

            // If the banner already sits in group nothing changes; otherwise every child of its
            // old parent is removed, not only the banner.
            if (adView.getParent() != null) {
                if (adView.getParent() == group) {
                    return; // Already attached — skip
                }
                ((ViewGroup) adView.getParent()).removeAllViews();
            }

            // The group takes the banner's visibility, so a banner that is still GONE leaves the
            // container hidden.
            group.setVisibility(adView.getVisibility());
            group.removeAllViews();

            // ---- Add & auto style
            group.addView(adView);

            // addView gave the banner layout params of the group's type; each of the three known
            // types gets a 2-pixel top margin and bottom-centre placement, and other types are
            // left as they are.
            ViewGroup.LayoutParams layoutParams = adView.getLayoutParams();
            if (layoutParams instanceof LinearLayout.LayoutParams) {
                ((LinearLayout.LayoutParams) layoutParams).topMargin = 2;
                ((LinearLayout.LayoutParams) layoutParams).gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
            } else if (layoutParams instanceof FrameLayout.LayoutParams) {
                ((FrameLayout.LayoutParams) layoutParams).topMargin = 2;
                ((FrameLayout.LayoutParams) layoutParams).gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
            } else if (layoutParams instanceof RelativeLayout.LayoutParams) {
                ((RelativeLayout.LayoutParams) layoutParams).topMargin = 2;
                ((RelativeLayout.LayoutParams) layoutParams).addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                ((RelativeLayout.LayoutParams) layoutParams).addRule(RelativeLayout.CENTER_HORIZONTAL);
            }
            adView.setLayoutParams(layoutParams);
        } catch (Exception e) {
            LogUtils2.logException(e);
        }
    }

    /**
     * The context is not used; every request is a default one.
     */
    private static AdRequest buildAdRequest(Context context) {
        return new AdRequest.Builder().build();
    }

    private static AdSize getAdSize(Context context) {
        // The screen width in dp is used as the ad width
        if (context == null || !RemoteConfig.getInstance().isAdaptiveBannerEnabled()) {
            return AdSize.BANNER;
        }
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (windowManager == null) {
            return AdSize.BANNER;
        }
        Display display = windowManager.getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        float density = outMetrics.density;
        float adWidthPixels = outMetrics.widthPixels;
        // Width in dp, truncated: 1080 pixels at density 2.75 gives 392.
        int adWidth = (int) (adWidthPixels / density);
        // Adaptive ad size for that width
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(context, adWidth);
    }

    /**
     * Uses the application context and starts loading at once.
     */
    public static InterstitialAd createInterstitial(Context context, String unitId, AdListener adListener) {
        InterstitialAd interstitialAd = new InterstitialAd(context.getApplicationContext());
        interstitialAd.setAdUnitId(unitId);
        interstitialAd.loadAd(BannerAdUtils.buildAdRequest(context));
        interstitialAd.setAdListener(adListener);
        return interstitialAd;
    }

    public static AdView createBannerAd(Context context, String unitId, AdListener adListener) {
        AdView adView = new AdView(context);
        // Fixed 300x250 dp size, unlike the adaptive banner.
        adView.setAdSize(AdSize.MEDIUM_RECTANGLE);
        adView.setAdUnitId(unitId);
        adView.loadAd(BannerAdUtils.buildAdRequest(context));
        if (adListener != null) {
            adView.setAdListener(adListener);
        }
        // Stays hidden until a listener makes it visible.
        adView.setVisibility(View.GONE);
        return adView;
    }

    /**
     * Returns null for a null context, which attachTo treats as no ad. The listener is set before
     * loadAd, so it receives this request's callbacks.
     */
    public static AdView createAdaptiveBanner(Context context, String unitId, AdListener adListener) {
        if (context == null) {
            return null;
        }
        AdView adView = new AdView(context.getApplicationContext());
        adView.setAdSize(BannerAdUtils.getAdSize(context));
        adView.setAdUnitId(unitId);
        if (adListener != null) {
            adView.setAdListener(adListener);
        }
        adView.loadAd(BannerAdUtils.buildAdRequest(context));

        return adView;
    }

    /**
     * Expects the group to have layout params already. Zero or less means WRAP_CONTENT; any other
     * height gets 2 extra pixels, the top margin attachTo gives the banner, so 150 becomes 152.
     */
    static void setHeight(ViewGroup viewGroup, int height) {
        if (viewGroup != null) {
            ViewGroup.LayoutParams layoutParams = viewGroup.getLayoutParams();
            if (height <= 0) {
                layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            } else {
                layoutParams.height = height + 2;
            }
            viewGroup.setLayoutParams(layoutParams);
        }
    }
}
