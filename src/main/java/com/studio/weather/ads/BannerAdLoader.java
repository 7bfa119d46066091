/*
 * Loads a banner into a caller's container and retries through a list of ad unit ids when a
 * request fails. loadAd builds an AdView through BannerAdUtils and sizes the container to a
 * placeholder height. Internal callbacks then resize the container to the measured banner, or move
 * to the next unit and call loadAd again. unitIndex and retryCount persist across calls, so a
 * later banner starts from the unit that last filled. loadAd only builds a banner while adView is
 * null; otherwise it re-attaches the existing one. loadExitAd writes a detached medium rectangle
 * into the same adView field.
 */
package com.studio.weather.ads;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.blankj.utilcode.util.ConvertUtils;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.studio.weather.AppConfig;

import common.utils.LogUtils2;

public class BannerAdLoader {
    private AdView adView;
    private final String[] adUnitIds;
    /**
     * Overwritten by the constructor with the number of ids; retries stop after unitCount - 1
     * consecutive failures.
     */
    private int unitCount = 3;
    private int retryCount = 0;
    /**
     * Index into adUnitIds of the unit to request next; wrapped back to 0 before use if it runs
     * past the end.
     */
    private int unitIndex = 0;

    // External listener that banner events are forwarded to
    private AdListener listener;

    /**
     * Placeholder height in pixels (65dp) given to the container while a request is pending.
     */
    private final int defaultHeight;
    /**
     * Measured height of the loaded banner, or 0 when none has loaded since the last request.
     */
    private int lastHeight = 0;
    private boolean heightLocked = false;

    /**
     * Expects at least one id, as every load reads adUnitIds[unitIndex].
     */
    public BannerAdLoader(String... adUnitIds) {
        this.adUnitIds = adUnitIds;
        this.unitCount = adUnitIds.length;
        this.defaultHeight = ConvertUtils.dp2px(65);
    }

    /**
     * Empties the banner's parent and lets it wrap content, then forwards a click to the external
     * listener. Unlike destroy, adView stays set and is not destroyed.
     */
    private void releaseAdView() {
        if (adView != null) {
            if (adView.getParent() != null) {
                ViewGroup parent = (ViewGroup) adView.getParent();
                parent.removeAllViews();
                BannerAdUtils.setHeight(parent, 0);
            }
        }
        if (listener != null) {
            listener.onAdClicked();
        }
    }

    /**
     * Destroys the banner, which ends a pending request, and nulls adView so the next loadAd
     * builds a new banner. The retry position is kept and the listener is not notified.
     */
    public void destroy() {
        if (adView != null) {
            adView.setVisibility(View.GONE);
            if (adView.getParent() != null) {
                ViewGroup parent = (ViewGroup) adView.getParent();
                parent.removeAllViews();
                BannerAdUtils.setHeight(parent, 0);
            }
            adView.destroy();
            adView = null;
        }
    }

    /**
     * Null before the first load, after destroy and after a failed request.
     */
    public AdView getAdView() {
        return adView;
    }

    /**
     * Keeps whatever listener was set before.
     */
    public void load(Context context, ViewGroup group) {
        loadAd(context, group, null);
    }

    /**
     * A null customListener keeps the current listener. When adView already exists no request is
     * made: the banner is moved into group and, if already shown, the listener hears onAdLoaded
     * again at once.
     */
    public void loadAd(Context context, ViewGroup group, AdListener customListener) {
        if (context == null || group == null || !AppConfig.isAdsEnabled) return;
        if (customListener != null) listener = customListener;

        if (adView == null) {
            // Set up the internal lifecycle callback
            AdListener internalListener = new AdListener() {
                @Override
                public void onAdFailedToLoad(LoadAdError adError) {
                    super.onAdFailedToLoad(adError);
                    int errorCode = adError.getCode();
                    LogUtils2.log("\n[NormalBanner] onAdFailedToLoad - Code: " + errorCode
                            + "\nid: " + (adView != null ? adView.getAdUnitId() : ""));

                    // Collapses the container; setHeight treats 0 as WRAP_CONTENT.
                    lastHeight = 0;
                    BannerAdUtils.setHeight(group, 0);

                    if (adView != null) {
                        adView.setVisibility(View.GONE);
                        if (adView.getParent() != null) {
                            ViewGroup parent = (ViewGroup) adView.getParent();
                            parent.removeView(adView);
                            BannerAdUtils.setHeight(parent, 0);
                        }
                        // Nulling adView makes the recursive loadAd below build a new banner for
                        // the next unit.
                        adView = null;
                    }

                    // --- Auto Retry Logic ---
                    if (retryCount < unitCount - 1) {
                        // With three ids, failures on units 0 and 1 retry with units 1 and 2; the
                        // third failure resets both counters and only then tells the listener.
                        retryCount++;
                        unitIndex++;
                        loadAd(context, group, null);
                    } else {
                        retryCount = 0;
                        unitIndex = 0;
                        if (listener != null) listener.onAdFailedToLoad(errorCode);
                    }
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    // unitIndex is kept, so the next new banner uses the unit that just filled.
                    retryCount = 0;
                    if (adView != null) {
                        adView.setVisibility(View.VISIBLE);
                        if (!heightLocked) {
                            lastHeight = adView.getMeasuredHeight();
                            // If the banner's parent is not group, both are sized to the measured
                            // height (plus setHeight's 2 pixels).
                            if (adView.getParent() != null && adView.getParent() != group) {
                                BannerAdUtils.setHeight((ViewGroup) adView.getParent(), lastHeight);
                            }
                            BannerAdUtils.setHeight(group, lastHeight);
                            LogUtils2.log("onAdLoaded - Height: " + lastHeight);
                        }
                    }
                    if (listener != null) listener.onAdLoaded();
                    group.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                    releaseAdView();
                }

                @Override
                public void onAdClicked() {
                    super.onAdClicked();
                    releaseAdView();
                }
            };

            // Wraps the index in case it was advanced past the end.
            if (unitIndex >= adUnitIds.length) unitIndex = 0;
            lastHeight = 0;

            if (!heightLocked) {
                BannerAdUtils.setHeight(group, defaultHeight);
            }

            // The banner is built on the application context rather than on the passed one.
            Context appContext = context.getApplicationContext();
            adView = BannerAdUtils.createAdaptiveBanner(appContext, adUnitIds[unitIndex], internalListener);
            BannerAdUtils.attachTo(group, adView);

        } else {
            if (!heightLocked) {
                // A banner that is not GONE and has no measured height is still loading and keeps
                // the placeholder; otherwise the last measured height is used, and 0 becomes
                // WRAP_CONTENT.
                int targetHeight = (lastHeight == 0 && adView.getVisibility() != View.GONE) ? defaultHeight : lastHeight;
                BannerAdUtils.setHeight(group, targetHeight);
            }
            BannerAdUtils.attachTo(group, adView);

            // The banner has already loaded, so the listener is told now instead of waiting for a
            // callback.
            if (adView.getVisibility() == View.VISIBLE && listener != null) {
                listener.onAdLoaded();
            }
        }
    }

    /**
     * Builds a hidden medium-rectangle banner that is attached to no container; callers fetch it
     * with getAdView. A caller-supplied listener gets no retries; the default one steps through
     * the units like loadAd but ends without notifying anyone.
     */
    public void loadExitAd(Context context, AdListener exitDialogListener) {
        if (context == null || !AppConfig.isAdsEnabled) return;

        // Default listener when the caller passes none
        if (exitDialogListener == null) {
            exitDialogListener = new AdListener() {
                @Override
                public void onAdFailedToLoad(LoadAdError adError) {
                    super.onAdFailedToLoad(adError);
                    LogUtils2.log("\n[BannerExitDialog] onAdFailedToLoad - Code: " + adError.getCode()
                            + "\nid: " + (adView != null ? adView.getAdUnitId() : ""));
                    if (adView != null) {
                        adView.setVisibility(View.GONE);
                        if (adView.getParent() != null) {
                            ViewGroup parent = (ViewGroup) adView.getParent();
                            parent.removeView(adView);
                        }
                        adView = null;
                    }
                    if (retryCount < unitCount - 1) {
                        retryCount++;
                        unitIndex++;
                        // Passing null means each retry uses a fresh default listener.
                        loadExitAd(context, null);
                    } else {
                        retryCount = 0;
                        unitIndex = 0;
                    }
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    retryCount = 0;
                    // The banner starts GONE in createBannerAd and is shown only once filled.
                    if (adView != null) adView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                    releaseAdView();
                }

                @Override
                public void onAdClicked() {
                    super.onAdClicked();
                    releaseAdView();
                }
            };
        }

        if (unitIndex >= adUnitIds.length) unitIndex = 0;
        Context appContext = context.getApplicationContext();
        // Replaces adView, whatever it held before.
        adView = BannerAdUtils.createBannerAd(appContext, adUnitIds[unitIndex], exitDialogListener);
    }

    public void setListener(AdListener listener) {
        this.listener = listener;
    }
}
