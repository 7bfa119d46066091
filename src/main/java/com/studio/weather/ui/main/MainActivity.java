/*
 * Runs the app's main screen: one weather page per saved address in a swipeable pager, a radar
 * tab, a side drawer, banner and full-screen ads, and the location, GPS, notification and exit
 * prompts. onCreate binds the views, builds the presenter, starts loading the full-screen ad and
 * runs a splash timer; when the splash ends, or the splash ad closes, initAfterSplash runs the
 * permission and prompt checks. The presenter hands back the address list through
 * onAddressesLoaded, which refills the shared addresses list and trims the weatherViews map (keyed
 * by address id) before rebuilding the pager. Three broadcast receivers, registered in onCreate
 * and removed in onDestroy, handle page navigation, returning connectivity and the minute tick.
 * Flags such as isPaused, locationRequested, locationPermissionPending and addressUpdatePending
 * carry state between these asynchronous callbacks.
 */
package com.studio.weather.ui.main;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.provider.Settings;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.afollestad.materialdialogs.MaterialDialog;

import com.blankj.utilcode.util.LogUtils;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.storevn.weather.pro.R;
import com.studio.weather.AppConfig;
import com.studio.weather.appwidgets.provider.WidgetServiceController;
import com.studio.weather.core.base.BaseActivity;
import com.studio.weather.config.RemoteConfig;
import com.studio.weather.core.AppDataManager;
import com.studio.weather.core.events.AddressEvent;
import com.studio.weather.core.events.AddressEventType;
import com.studio.weather.settings.SettingsPreferences;
import com.studio.weather.core.network.HttpHelper;
import com.studio.weather.data.models.Address;
import com.studio.weather.data.models.weather.Alert;
import com.studio.weather.support.LanguageSelector;
import com.studio.weather.support.WeatherNewsUtils;
import com.studio.weather.ui.custom.CirclePageIndicator;
import com.studio.weather.ui.custom.CustomViewPager;
import com.studio.weather.ui.daily.DailyFragment;
import com.studio.weather.ui.hourly.HourlyFragment;
import com.studio.weather.ui.lockscreen.LockScreenManager;
import com.studio.weather.ui.main.adapter.AddressPagerAdapter;
import com.studio.weather.ui.main.radar.RadarView;
import com.studio.weather.ui.main.weather.WeatherDetailsView;
import com.studio.weather.ui.main.weather.WeatherView;
import com.studio.weather.ui.menu.NavigationMenu;
import com.studio.weather.ui.mylocation.MyLocationActivity;
import com.studio.weather.ui.widgets.WidgetSettingsActivity;
import com.studio.weather.utils.RunningBackgroundHelper;
import com.blankj.utilcode.util.FragmentUtils;
import com.studio.weather.utils.ScreenUtils;
import com.studio.weather.utils.WeatherUtils;
import com.studio.weather.ads.BannerAdLoader;
import com.studio.weather.ads.BannerAdHolder;
import com.studio.weather.ads.BannerAdUtils;
import com.studio.weather.permission.PermissionHelper;
import com.studio.weather.utils.permission.AppLinks;
import com.studio.weather.utils.notification.NotificationScheduler;

import common.utils.AppUtils;
import common.utils.LogUtils2;
import common.utils.NetworkUtils;
import common.utils.PrefUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

@SuppressLint("NonConstantResourceId")
public class MainActivity extends BaseActivity implements MainView {

    @BindView(R.id.drawer_layout)
    DrawerLayout drawerLayout;
    @BindView(R.id.circle_page_indicator)
    CirclePageIndicator circlePageIndicator;
    @BindView(R.id.view_pager_addresses)
    CustomViewPager viewPagerAddresses;
    @BindView(R.id.ll_adview_banner)
    LinearLayout llAdsBanner;
    @BindView(R.id.bottom_navigation)
    BottomNavigationView mBottomNavigation;
    @BindView(R.id.iv_background_permission)
    View ivBackgroundPermission;
    @BindView(R.id.view_main)
    View viewMain;
    @BindView(R.id.fr_splash)
    FrameLayout frSplash;
    @BindView(R.id.fr_navigation_menu)
    FrameLayout frNavigationMenu;
    @BindView(R.id.fr_radar)
    FrameLayout frRadar;
    /**
     * Created and attached in onCreate before any receiver is registered; receivers, dialogs and
     * permission results all call into it.
     */
    private MainPresenter presenter;

    /**
     * Set to this in onCreate; every MaterialDialog and most preference calls are built from it.
     */
    private Context context;

    /**
     * Created once in initViews and placed inside frRadar; updateRadarAddress feeds it the address
     * to show.
     */
    public RadarView radarView;

    /**
     * Built by loadExitBannerAd about two seconds after onCreate; until then showExitDialog
     * attaches a null ad view.
     */
    public BannerAdLoader exitDialogAd;

    /**
     * Null until the first setupViewPager, so every method that touches it checks for null first,
     * except putWeatherView.
     */
    private AddressPagerAdapter pagerAdapter;

    private NavigationMenu navigationMenu;

    /**
     * Each dialog is kept so its show method can return while one is already on screen, instead of
     * stacking copies. locationDialog is shared by showBackgroundLocationDialog and
     * showBackgroundPermissionPrompt, and checkProVersionPrompt stays quiet while it shows.
     */
    private MaterialDialog connectionDialog;
    private MaterialDialog gpsDialog;
    private MaterialDialog notificationDialog;
    private MaterialDialog locationDialog;

    /**
     * Weather page views keyed by address id. addWeatherView and putWeatherView add to it,
     * updateWeatherViews replaces it with only the views whose address is still listed, and each
     * change is passed to the adapter through setWeatherViews.
     */
    private Map<Long, WeatherDetailsView> weatherViews = new HashMap<>();
    /**
     * The same list instance is given to AddressPagerAdapter, so onAddressesLoaded clears and
     * refills it in place. A page index is an index into this list, which is how getAddressId maps
     * currentPage to a key of weatherViews.
     */
    private ArrayList<Address> addresses = new ArrayList<>();
    /**
     * Set in onPause and by the exit dialog's Yes button, cleared in onResume. While set, no
     * full-screen ad is shown and new address lists are deferred through addressUpdatePending.
     */
    private volatile boolean isPaused = false;
    /**
     * Set in onDestroy and when the user confirms exit; stops the delayed addWeatherViewsFrom
     * chain and keeps initAfterSplash from posting a loading event.
     */
    private volatile boolean isDestroyed = false;
    /**
     * Set by detectCurrentLocation so a second request is ignored while one runs. Cleared by
     * hideLoading (which then returns to the first page), by Cancel on the network or GPS dialogs,
     * and by a GPS settings result with GPS still off.
     */
    private boolean locationRequested = false;
    /**
     * Set by requestCurrentLocation so that a later permission grant or returning network carries
     * the request on to the GPS check and fetch; cleared on denial or on Cancel.
     */
    private boolean locationPermissionPending = false;
    /**
     * Set when addresses arrive while the screen is paused. onResume then shows a wait message and
     * asks the presenter to reload, and navigateReceiver stores its target name in
     * pendingNavigateAddress instead of navigating at once.
     */
    private boolean addressUpdatePending = false;
    /**
     * Read 200 ms after checkOpenAppSettings runs; when true, the drawer is opened.
     * checkNewsPermission also sets it.
     */
    public boolean openAppSettingsPending = false;
    /**
     * Used only for pendingPageUpdate, so that a queued page update can be cancelled with
     * removeCallbacks.
     */
    private Handler handler = new Handler();
    private ProgressDialog progressDialog;
    /**
     * Index of the visible page; setupViewPager resets it to 0 and the page listener updates it on
     * every selection.
     */
    private int currentPage = 0;
    private Runnable pendingPageUpdate;
    /**
     * Last measured banner height in pixels, or 0 after a click or failed load; applyBannerHeight
     * passes it to the visible page.
     */
    private int bannerHeight = 0;

    /**
     * Empty means nothing waiting. navigateReceiver fills it while an address reload is pending,
     * and selectFirstPage applies and clears it after the pager is rebuilt.
     */
    private String pendingNavigateAddress = "";


    private CountDownTimer splashTimer;

    /**
     * Null when ads are off, when loading was skipped because an ad was shown recently, or after
     * every retry failed; each show path checks for null and isLoaded first.
     */
    private InterstitialAd interstitialAd;
    /**
     * Set only by showInterstitialIfReady and cleared in onAdClosed; showExitPrompt does not start
     * a second ad while it is true.
     */
    private volatile boolean interstitialShowing = false;
    private volatile boolean resumeAfterAd = false;
    private volatile boolean exitAfterAd = false;
    /**
     * Counts back presses that close a detail fragment while ads are on. The ad is offered when
     * the count is 0 or a multiple of 5, so presses 1, 6, 11 and so on can show it, and the count
     * rises whether or not an ad was ready.
     */
    private int interstitialCounter = 0;
    /**
     * Number of fallback ad units tried for the current load, from 0 to 2; see the failure handler
     * in loadInterstitial.
     */
    private int interstitialRetryCount = 0;

    /**
     * Attached to the shared main banner by onBannerAttached, so every banner event updates
     * bannerHeight and then the visible page.
     */
    private AdListener adListener = new AdListener() {

        // Caches the height measured on mainBanner's view. onAdClicked and onAdFailedToLoad set it
        // back to 0, so pages are then given 0.
        @Override
        public void onAdLoaded() {
            super.onAdLoaded();
            if (BannerAdHolder.mainBanner != null && BannerAdHolder.mainBanner.getAdView() != null) {
                bannerHeight = BannerAdHolder.mainBanner.getAdView().getMeasuredHeight();
                LogUtils2.info("bannerHeight: " + bannerHeight);
            }
            applyBannerHeight();
        }

        @Override
        public void onAdClicked() {
            super.onAdClicked();
            bannerHeight = 0;
            applyBannerHeight();
        }

        @Override
        public void onAdFailedToLoad(int errorCode) {
            super.onAdFailedToLoad(errorCode);
            bannerHeight = 0;
            applyBannerHeight();
        }
    };

    /**
     * Both items first get their inactive icons back, then the chosen one gets its active icon.
     * Forecast shows the pager and dots and hides the radar; Radar does the opposite and points
     * the radar at the current address. Returning true lets the item become selected; any other id
     * returns false and the selection does not change.
     */
    private BottomNavigationView.OnNavigationItemSelectedListener navigationListener
            = item -> {
        Menu menu = mBottomNavigation.getMenu();
        menu.findItem(R.id.navigation_forecast).setIcon(R.drawable.forcast_outline);
        menu.findItem(R.id.navigation_radar).setIcon(R.drawable.ic_radar);
        switch (item.getItemId()) {
            case R.id.navigation_forecast:
                item.setIcon(R.drawable.forecast);
                frRadar.setVisibility(View.GONE);
                viewPagerAddresses.setVisibility(View.VISIBLE);
                circlePageIndicator.setVisibility(View.VISIBLE);
                return true;
            case R.id.navigation_radar:
                item.setIcon(R.drawable.ic_radar_active);
                frRadar.setVisibility(View.VISIBLE);
                viewPagerAddresses.setVisibility(View.GONE);
                circlePageIndicator.setVisibility(View.GONE);
                updateRadarAddress();
                return true;
        }
        return false;
    };

    /**
     * Registered in onCreate for an app-internal action and not exported. The extra "action" picks
     * the work: the navigate-page action moves the pager to the page whose formatted address
     * equals "address_name", and any other action is handed to presenter.handleAction.
     */
    BroadcastReceiver navigateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getExtras() != null) {
                final String action = intent.getExtras().getString("action");
                if (action.equals("com.storevn.weather.pro.NAVIGATE_PAGE")) {
                    final String addressName = intent.getExtras().getString("address_name");
                    LogUtils2.info("address_navigate: " + pendingNavigateAddress);
                    // While an address reload is pending the pager is about to be rebuilt, so the
                    // name is kept for selectFirstPage; otherwise navigation runs 150 ms later.
                    if (addressUpdatePending) {
                        pendingNavigateAddress = addressName;
                    } else {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                navigateToAddress(addressName);
                            }
                        }, 150);
                    }
                } else {
                    presenter.handleAction(action);
                }
            }
        }
    };


    /**
     * Registered for connectivity changes; it does nothing unless the network is now available,
     * and any exception is logged so the receiver cannot crash the screen.
     */
    private BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (AppUtils.isNetworkAvailable(context)) {
                    if (connectionDialog != null && connectionDialog.isShowing()) {
                        connectionDialog.dismiss();
                    }
                    // With only one address listed and no detection in progress, location is
                    // requested from the presenter, and weather is fetched straight away when
                    // permission is granted and GPS is on.
                    if (addresses != null && addresses.size() == 1 && !locationRequested) {
                        LogUtils2.info("getLocationFromNetwork");
                        presenter.requestLocation();
                        if (PermissionHelper.getInstance().hasLocationPermission(context) && WeatherUtils.isGpsEnabled(context)) {
                            fetchWeather();
                        }
                    }

                    // A detection that started while offline carries on now: fetch when permission
                    // exists, otherwise ask the presenter for location again.
                    if (locationRequested) {
                        if (PermissionHelper.getInstance().hasLocationPermission(context)) {
                            fetchWeather();
                        } else {
                            presenter.requestLocation();
                        }
                    }

                    // A request started by requestCurrentLocation resumes here, either asking for
                    // GPS or fetching.
                    if (locationPermissionPending) {
                        if (!WeatherUtils.isGpsEnabled(context)) {
                            showLocationSettingsDialog();
                        } else {
                            fetchWeather();
                        }
                    }

                    // The visible page is updated again so it can load now that the network is
                    // back.
                    if (pagerAdapter != null) {
                        pagerAdapter.updatePage(currentPage);
                    }

                }
            } catch (Exception ex) {
                LogUtils2.error(ex);
            }
        }
    };

    /**
     * Registered for the system minute tick, so about once a minute every weather view created so
     * far redraws its time; views not yet built are skipped.
     */
    private BroadcastReceiver timeTickReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (weatherViews == null || weatherViews.isEmpty()) {
                return;
            }
            for (Long key : weatherViews.keySet()) {
                weatherViews.get(key).updateTime();
            }
        }
    };

    /**
     * Shows the splash layer and waits for the full-screen ad. The pro build waits a fixed 1000 ms
     * with no ad wait; otherwise both parts come from remote config. The timer ticks every 100 ms
     * and ends through onSplashFinished either early from onTick or from onFinish.
     */
    private void startSplashTimer() {
        frSplash.setVisibility(View.VISIBLE);
        final long splashTimeout = AppConfig.isPro ? 1000 : RemoteConfig.getInstance().getSplashTimeout();
        final long adTimeout = AppConfig.isPro ? 0 : RemoteConfig.getInstance().getAdTimeout();
        final long duration = splashTimeout + adTimeout;
        splashTimer = new CountDownTimer(duration, 100) {

            // Runs every 100 ms. The wait ends early as soon as interstitialAd is null, or
            // interstitialAd.isLoaded() is true while not paused. Once the elapsed time passes
            // splashTimeout and the wait is still on, the splash layer is hidden and the progress
            // dialog takes over until duration runs out. With splashTimeout 3000 and adTimeout
            // 4000, the full wait is 7000 ms and the switch happens 3000 ms in.
            @Override
            public void onTick(long millisUntilFinished) {
                // keep waiting while the interstitial is still loading or the app is paused
                if (interstitialAd != null && (!interstitialAd.isLoaded() || isPaused)) {
                    if ((duration - millisUntilFinished) >= splashTimeout) {
                        showProgressDialog();
                        if (frSplash != null) {
                            frSplash.setVisibility(View.GONE);
                        }
                    }
                    return;
                }
                // The timer is cancelled first so onFinish cannot call onSplashFinished a second
                // time.
                splashTimer.cancel();
                onSplashFinished();
            }

            @Override
            public void onFinish() {
                // Reached only when the whole duration passed while still waiting;
                // onSplashFinished then shows the ad only if it has loaded by now.
                onSplashFinished();
            }
        };
        splashTimer.start();

    }

    /**
     * Starts loading one full-screen ad for the given unit id and keeps it in interstitialAd. On
     * load failure the listener calls this method again with a fallback id, so a single call can
     * lead to up to three loads.
     */
    private void loadInterstitial(String adsId) {
        if (!AppConfig.isAdsEnabled) {
            return;
        }

        // Skips loading while isOpaShowTimeExpired is false. onAdClosed and onAdOpened refresh that
        // stored time.
        // Listeners are told loading is false here, and true only when a load actually starts.
        if (!SettingsPreferences.isOpaShowTimeExpired(getContext())) {
            postInterstitialLoading(false);
            LogUtils2.info("RETURN when previous show OPA less than 15 minutes");
            return;
        }

        postInterstitialLoading(true);

        interstitialAd = BannerAdUtils.createInterstitial(getContext(), adsId, new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                // Storing the time when the ad closes feeds isOpaShowTimeExpired, which blocks new
                // loads for a while after a show.
                SettingsPreferences.setOpaShowTime(getContext(), System.currentTimeMillis());
                // Removes the progress dialog that the splash, back-navigation or exit paths put
                // up before showing the ad.
                dismissProgressDialog();
                interstitialShowing = false;
                // Only the splash path sets resumeAfterAd, so only then does closing the ad run
                // the post-splash checks.
                if (resumeAfterAd) {
                    resumeAfterAd = false;
                    initAfterSplash();
                }
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
                SettingsPreferences.setOpaShowTime(getContext(), System.currentTimeMillis());
                // The exit dialog is opened as soon as the ad opens, so it is already waiting
                // underneath when the user closes the ad.
                if (exitAfterAd) {
                    exitAfterAd = false;
                    showExitDialog();
                }
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
                LogUtils2.info("\n---\nadsId: " + adsId + "\ntryToReloadInterstitialOPA: " + interstitialRetryCount + "\n---");
                // Walks through three ad unit ids. The first failure loads retry_1, the second
                // loads retry_2. The third clears interstitialAd and resets the counter, so a
                // later loadInterstitial starts again from the first retry. With interstitialAd
                // null, the splash timer and the exit prompt skip the ad.
                if (interstitialRetryCount < 2) {
                    interstitialRetryCount++;
                    if (interstitialRetryCount == 1) {
                        loadInterstitial(getString(R.string.interstitial_full_screen_retry_1));
                    } else if (interstitialRetryCount == 2) {
                        loadInterstitial(getString(R.string.interstitial_full_screen_retry_2));
                    }
                } else {
                    interstitialAd = null;
                    interstitialRetryCount = 0;
                }
            }
        });
    }

    /**
     * When the base class attaches the banner, the shared main banner gets adListener so its load,
     * click and failure events reach this screen.
     */
    @Override
    protected void onBannerAttached(ViewGroup bannerContainer) {
        super.onBannerAttached(bannerContainer);
        if (BannerAdHolder.mainBanner != null) {
            BannerAdHolder.mainBanner.setListener(adListener);
        }
    }

    /**
     * Only the visible page gets the height; pages whose view is not built yet are left alone.
     * getAddressId returns 0 for a bad position, and the lookup on key 0 then normally finds no
     * view. Exceptions are logged.
     */
    public void applyBannerHeight() {
        try {
            long addressId = getAddressId(currentPage);
            if (pagerAdapter != null && weatherViews.get(addressId) != null) {
                weatherViews.get(addressId).setBannerHeight(bannerHeight);
            }
        } catch (Exception ex) {
            LogUtils2.error(ex);
        }
    }

    /**
     * Reads a parcelable Alert under the extra "ALERT" from the launching intent and shows it;
     * called 500 ms after the splash ends.
     */
    public void showAlertFromIntent() {
        Intent intent = getIntent();
        if (intent.getExtras() != null) {
            if (intent.hasExtra("ALERT")) {
                Alert alert = intent.getParcelableExtra("ALERT");
                showAlert(context, alert);
            }

        }
    }

    /**
     * Builds the drawer menu and the radar view in code and adds them to their containers; the
     * radar container starts hidden so the forecast pager shows first.
     */
    public void initViews() {
        frSplash.setVisibility(View.VISIBLE);
        navigationMenu = new NavigationMenu(context);
        navigationMenu.setNavigationMenuListener(this);
        frNavigationMenu.addView(navigationMenu);
        frRadar.setVisibility(View.GONE);
        radarView = new RadarView(getContext());
        frRadar.addView(radarView);
    }

    /**
     * The loader lives in a static holder, so it is created once with the main unit id plus two
     * fallback ids and reused by later instances of this screen; each call loads it into
     * llAdsBanner.
     */
    private void loadBannerAd() {
        if (AppConfig.isAdsEnabled) {
            if (BannerAdHolder.mainBanner == null) {
                BannerAdHolder.mainBanner = new BannerAdLoader(getString(R.string.banner_ads_page),
                        getString(R.string.banner_ads_page_retry_1), getString(R.string.banner_ads_page_retry_2));
            }
            BannerAdHolder.mainBanner.load(getApplicationContext(), getAdContainer());
        }
    }

    /**
     * Makes a new exit-dialog loader on each call and loads it with no container; showExitDialog
     * attaches its view when the dialog opens.
     */
    private void loadExitBannerAd() {
        if (AppConfig.isAdsEnabled) {
            exitDialogAd = new BannerAdLoader(getString(R.string.banner_exit_dialog),
                    getString(R.string.banner_exit_dialog_retry_1), getString(R.string.banner_exit_dialog_retry_2));
            exitDialogAd.loadExitAd(getApplicationContext(), null);
        }
    }

    /**
     * With ads on, the drawer stays locked closed until initAfterSplash unlocks it, and the ads
     * SDK is initialized before any ad loads.
     */
    private void initAds() {
        if (AppConfig.isAdsEnabled) {
            lockDrawer();
            MobileAds.initialize(this);
        } else {
            unlockDrawer();
        }

    }

    /**
     * Builds the exit confirmation with the exit banner inside it. Both buttons save the inverse
     * of the never-show checkbox under ".SHOW_DIALOG_EXIT_APP", which onBackPressed reads to
     * choose between this dialog and finishing at once. Yes also marks the screen paused and
     * destroyed so pending ad and view work stops, then finishes after 150 ms.
     */
    private void showExitDialog() {
        View layout = getLayoutInflater().inflate(R.layout.dialog_exit_app, null);
        ViewGroup bannerContainer = layout.findViewById(R.id.rl_container_ads_exit);
        BannerAdUtils.attachTo(bannerContainer, exitDialogAd != null ? exitDialogAd.getAdView() : null);

        final CheckBox cbNeverShow = layout.findViewById(R.id.cb_never_show_again);
        MaterialDialog.Builder builder = new MaterialDialog.Builder(context);
        builder.title(R.string.msg_exit_app);
        builder.customView(layout, false);
        builder.negativeText(R.string.msg_no);
        builder.onNegative((dialog, which) -> PrefUtils.putBoolean(getContext(), ".SHOW_DIALOG_EXIT_APP", !cbNeverShow.isChecked()));
        builder.positiveText(R.string.msg_yes);
        builder.onPositive((dialog, which) -> {
            isPaused = true;
            isDestroyed = true;
            PrefUtils.putBoolean(getContext(), ".SHOW_DIALOG_EXIT_APP", !cbNeverShow.isChecked());
            new Handler().postDelayed(() -> finish(), 150);
        });
        try {
            MaterialDialog dialog = builder.build();
            dialog.show();
        } catch (Exception e) {
            LogUtils2.error(e);
        }
    }

    /**
     * Only one progress dialog exists at a time. It cannot be cancelled by back or by touching
     * outside, and onBackPressed also ignores back while it is on screen. Creation errors are
     * logged.
     */
    private void showProgressDialog() {
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                return;
            }
            progressDialog = new ProgressDialog(this);
            progressDialog.setTitle(getString(R.string.lbl_please_wait));
            progressDialog.setMessage(getString(R.string.lbl_loading_weather_data));
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        } catch (Exception e) {
            LogUtils2.error(e);
        }

    }

    /**
     * The reference is cleared after dismissing so the next showProgressDialog builds a fresh
     * dialog; a dialog not on screen is left untouched.
     */
    private void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            try {
                progressDialog.dismiss();
                progressDialog = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void reloadCurrentPage() {
        if (pagerAdapter != null) {
            pagerAdapter.updatePage(currentPage);
        }
    }

    /**
     * Adds the daily fragment over the pager in fr_fragment_container under the tag "Daily" and
     * locks the drawer; onBackPressed pops it and unlocks the drawer.
     */
    @Override
    public void openDailyDetails(long addressId) {
        Fragment fragment = DailyFragment.newInstance(addressId);
        FragmentUtils.add(getSupportFragmentManager(), fragment, R.id.fr_fragment_container, "Daily", false, true);
        setDrawerLocked(true);
    }

    @Override
    public void closeDrawer() {
        drawerLayout.closeDrawer(GravityCompat.START);
    }

    @Override
    public void openDrawer() {
        drawerLayout.openDrawer(GravityCompat.START);
    }

    /**
     * Same as openDailyDetails but for the hourly fragment, tagged "Hourly".
     */
    @Override
    public void openHourlyDetails(long addressId) {
        Fragment fragment = HourlyFragment.newInstance(addressId);
        FragmentUtils.add(getSupportFragmentManager(), fragment, R.id.fr_fragment_container, "Hourly", false, true);
        setDrawerLocked(true);
    }

    /**
     * Opens the hourly fragment at the given time, tagged "HourlyByTime", and locks the drawer
     * like the other detail screens.
     */
    @Override
    public void openHourlyDetailsAtTime(long addressId, long time) {
        Fragment fragment = HourlyFragment.newInstanceByTime(addressId, time);
        FragmentUtils.add(getSupportFragmentManager(), fragment, R.id.fr_fragment_container, "HourlyByTime", false, true);
        setDrawerLocked(true);
    }

    /**
     * The message is dropped, not queued, while isBusy() reports true.
     */
    @Override
    public void showMessage(String message) {
        if (!isBusy()) {
            showMessageDialog(message);
        }
    }

    /**
     * Uses the base class loading view; hideLoading below clears it.
     */
    @Override
    public void showDetectingLocation() {
        showLoading(context.getString(R.string.lbl_detecting_location));
    }

    @Override
    public void scheduleNotifications() {
        NotificationScheduler.schedule(getApplicationContext());
    }

    /**
     * The banner container used by the base class and by loadBannerAd.
     */
    @Override
    protected ViewGroup getAdContainer() {
        return llAdsBanner;
    }

    /**
     * The drawer toggle has no toolbar; it only follows drawer movement. Selecting the forecast
     * item calls the listener, so the screen starts on the forecast tab with the radar hidden.
     */
    private void setupDrawer() {
        androidx.appcompat.app.ActionBarDrawerToggle toggle = new androidx.appcompat.app.ActionBarDrawerToggle(this
                , drawerLayout, null, R.string.common_open_on_phone, R.string.common_open_on_phone) {

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);

            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                super.onDrawerSlide(drawerView, slideOffset);
                int id = drawerView.getId();
                if (id == R.id.nav_view) {
                    // The main content slides with the drawer: slideOffset 0.5 with a 300 px
                    // drawer moves it 150 px to the right.
                    viewMain.setTranslationX(slideOffset * drawerView.getWidth());
                }
            }
        };


        drawerLayout.addDrawerListener(toggle);

        mBottomNavigation.setOnNavigationItemSelectedListener(navigationListener);
        mBottomNavigation.setSelectedItemId(R.id.navigation_forecast);
        // Remote config can hide the bottom bar; the forecast tab stays selected underneath.
        if (RemoteConfig.getInstance().isBottomNavHidden()) {
            mBottomNavigation.setVisibility(View.GONE);
        }
    }

    /**
     * Order matters here: views are bound before any field use, context is set before the
     * presenter, remote config is initialized before setupDrawer and the splash timer read it, and
     * the ad load starts before the splash timer so the first tick can see interstitialAd.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ButterKnife.bind(this);
        context = this;
        RemoteConfig.getInstance().init(context);
        presenter = new MainPresenter(context);
        presenter.attachView(this);
        setupDrawer();
        initViews();
        handleNavigateIntent();
        checkOpenWidgetSettings();
        setupBackgroundPermission();
        initAds();
        loadInterstitial(getString(R.string.interstitial_full_screen));
        startSplashTimer();
        presenter.start();
        // Saves the screen height to preferences for other parts of the app.
        SettingsPreferences.setScreenHeight(getApplicationContext(), ScreenUtils.getScreenHeight(context));
        fetchCountryCode();

        // Banner and exit ads load two seconds after start.
        new Handler().postDelayed(this::loadAds, 2000);

        try {
            // Not exported, so only broadcasts from within the app reach the navigate receiver.
            registerReceiver(navigateReceiver,
                    new IntentFilter("com.storevn.weather.pro.RECEIVER_APPLICATION"),
                    Context.RECEIVER_NOT_EXPORTED);
            registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_TIME_TICK);
            // Priority is set just below the system's highest value. Registration errors are
            // ignored.
            filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY - 1);
            registerReceiver(timeTickReceiver, filter);
        } catch (Exception ex) {

        }

    }

    /**
     * Runs only with network and with the current-location setting on. Without permission it asks,
     * unless the user chose not to be asked again. With permission it prompts for GPS and resets
     * the presenter's location when connected with GPS off, and then fetches weather in both
     * cases.
     */
    @Override
    public void checkLocationPermission() {
        if (isNetworkConnected() && SettingsPreferences.isCurrentLocationEnabled(context)) {
            if (!PermissionHelper.getInstance().hasLocationPermission(context)) {
                if (!SettingsPreferences.isLocationPermissionDoNotAskAgain(context)) {
                    showBackgroundLocationDialog();
                }
            } else {
                if (presenter.isConnected() && !WeatherUtils.isGpsEnabled(context)) {
                    showLocationSettingsDialog();
                    presenter.resetLocation();
                }
                presenter.fetchWeatherData();
            }
        }
    }

    /**
     * Does nothing unless the news feature is on. Without notification access, the explanation
     * dialog is shown until the user has cancelled it twice; after that, with showDialogIfNeed
     * true, the feature is switched off instead and, 250 ms later, openAppSettingsPending is set
     * and the menu switch is reset. Example: cancel counts 0 and 1 show the dialog, 2 turns the
     * feature off. With access granted, it goes on to the background location prompt.
     */
    public void checkNewsPermission(boolean showDialogIfNeed) {
        if (!WeatherNewsUtils.isNewsEnabled(getContext())) {
            return;
        }
        if (!NetworkUtils.hasNotificationAccess(this)) {
            if (notificationDialog != null && notificationDialog.isShowing()) {
                return;
            }
            if (shouldShowOverlayPrompt() && showDialogIfNeed) {
                WeatherNewsUtils.setNewsEnabled(getContext(), false);
                new Handler().postDelayed(() -> {
                    openAppSettingsPending = true;
                    if (navigationMenu != null) {
                        navigationMenu.resetWeatherNewsSwitch();
                    }
                }, 250);
            } else {
                MaterialDialog.Builder builder = new MaterialDialog.Builder(getContext());
                builder.title(R.string.lbl_today_weather_news);
                builder.content(R.string.lbl_description_today_weather_news_permission);
                builder.negativeText(R.string.lbl_cancel);
                builder.onNegative((dialog, which) -> incrementOverlayCancelCount());
                builder.positiveText(R.string.lbl_grant);
                builder.onPositive((dialog, which) -> NetworkUtils.requestNotificationAccess(this));
                try {
                    notificationDialog = builder.build();
                    notificationDialog.show();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        } else {
            showBackgroundPermissionPrompt();
        }
    }

    /**
     * Counts location as enabled only in high-accuracy mode; battery-saving and device-only modes
     * give false, and a failed read leaves mode 0, which is the off value. Below KitKat any
     * non-empty provider list counts as enabled. detectCurrentLocation shows the low-accuracy
     * dialog when this is false.
     */
    public boolean isLocationEnabled() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            int mode = 0;
            try {
                mode = Settings.Secure.getInt(getContext().getContentResolver(), Settings.Secure.LOCATION_MODE);
            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
            }
            if (mode == Settings.Secure.LOCATION_MODE_OFF) {
                return false;
            } else if (mode == Settings.Secure.LOCATION_MODE_HIGH_ACCURACY) {
                // GPS và MẠNG được bật và tùy chọn này đã được chọn.
                return true;
            } else {
                return false;
            }
        } else {
            // trước phiên bản KitKat
            // kiểm tra mã String cũ
            String locationProviders;
            locationProviders = Settings.Secure.getString(getContext().getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
            if (TextUtils.isEmpty(locationProviders)) {
                return false;
            } else {
                return true;
            }
        }
    }

    /**
     * Builds a new adapter over the shared addresses list and weatherViews map and starts on page
     * 0. selectFirstPage applies any pending navigation, views for positions 2 and up are created
     * in 200 ms steps, and the first page gets its refresh, banner height and delayed update.
     */
    private void setupViewPager() {
        currentPage = 0;
        pagerAdapter = new AddressPagerAdapter(getSupportFragmentManager(), context, addresses, weatherViews, this);
        viewPagerAddresses.setAdapter(pagerAdapter);
        circlePageIndicator.setViewPager(viewPagerAddresses);
        // The indicator radius is 3 dp in pixels, so on a density of 2.0 it is 6 px.
        circlePageIndicator.setRadius(3 * getResources().getDisplayMetrics().density);
        circlePageIndicator.setClickable(false);
        setupPageListener();
        selectFirstPage();
        addWeatherViewsFrom(2);
        schedulePageUpdate(currentPage);
        refreshCurrentPage();
        applyBannerHeight();
    }

    /**
     * Refreshes the view of the visible page if it has been built; errors are logged.
     */
    public void refreshCurrentPage() {
        try {
            if (pagerAdapter != null && weatherViews.get(getAddressId(currentPage)) != null) {
                weatherViews.get(getAddressId(currentPage)).refresh();
            }
        } catch (Exception ex) {
            LogUtils2.error(ex);
        }

    }

    /**
     * Needs more than one address. The last page uses the first address instead of its own: with
     * three addresses and currentPage 2, the radar gets addresses[0].
     */
    public void updateRadarAddress() {
        if (radarView != null && addresses.size() > 1) {
            try {
                Address address = addresses.get(currentPage);
                if(currentPage == addresses.size() - 1) {
                    address = addresses.get(0);
                }
                radarView.setAddress(address);
            } catch (Exception ex) {
               LogUtils2.error(ex);
            }
        }
    }

    /**
     * Does nothing when the presenter refuses; otherwise shows the detecting message before
     * starting the fetch.
     */
    private void fetchWeather() {
        if (!presenter.canFetchWeather()) return;
        showDetectingLocation();
        presenter.fetchWeatherData();
    }

    /**
     * Back is ignored while the splash or progress dialog is showing. Otherwise it closes an open
     * drawer, or pops a detail fragment (unlocking the drawer and maybe showing an ad), or gives
     * the rate prompt its turn, and finally shows the exit prompt or finishes depending on the
     * saved exit setting.
     */
    @Override
    public void onBackPressed() {
        if (frSplash != null && frSplash.getVisibility() == View.VISIBLE) {
            return;
        } else if (progressDialog != null && progressDialog.isShowing()) {
            return;
        } else if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                FragmentUtils.pop(getSupportFragmentManager());
                setDrawerLocked(false);
                showInterstitialIfReady();
                return;
            }
            // Every press that gets this far counts toward the rate prompt; when the prompt shows,
            // the press does nothing else.
            if (checkRatePrompt()) {
                return;
            }
            if (PrefUtils.getBoolean(getContext(), ".SHOW_DIALOG_EXIT_APP", true)) {
                showExitPrompt();
            } else {
                finish();
            }
        }
    }

    /**
     * The ad is shown only when loaded, not already showing and not paused; otherwise the exit
     * dialog opens directly.
     */
    public void showExitPrompt() {
        if (interstitialAd != null && interstitialAd.isLoaded() && !interstitialShowing && !isPaused) {
            // exitAfterAd is set only here, so onAdOpened opens the exit dialog only after this ad.
            exitAfterAd = true;
            showProgressDialog();
            interstitialAd.show();
        } else {
            showExitDialog();
        }
    }

    /**
     * Does nothing with ads off. The counter rises on every call, so when no ad is loaded on a
     * qualifying press that turn is lost until the next multiple of 5.
     */
    private void showInterstitialIfReady() {
        if (AppConfig.isAdsEnabled) {
            if (interstitialCounter == 0 || interstitialCounter % 5 == 0) {
                if (interstitialAd != null && interstitialAd.isLoaded() && !isPaused) {
                    showProgressDialog();
                    interstitialAd.show();
                    interstitialShowing = true;
                }
            }
            interstitialCounter++;
        }
    }

    /**
     * When the ad shows, the progress dialog stays up and onAdClosed dismisses it and calls
     * initAfterSplash; otherwise both happen here at once. The splash layer is hidden in both
     * cases.
     */
    private void onSplashFinished() {
        if (!isPaused && interstitialAd != null && interstitialAd.isLoaded()) {
            // resumeAfterAd is set only here, so onAdClosed runs initAfterSplash only for the splash ad.
            // Ads shown on back navigation or on exit do not trigger it.
            resumeAfterAd = true;
            interstitialAd.show();
        } else {
            initAfterSplash();
            dismissProgressDialog();
        }
        if (frSplash != null) {
            frSplash.setVisibility(View.GONE);
        }
    }

    /**
     * Returns the current map object; updateWeatherViews swaps in a new map, so a reference taken
     * earlier can go stale.
     */
    public Map<Long, WeatherDetailsView> getWeatherViews() {
        return weatherViews;
    }

    private void lockDrawer() {
        if (drawerLayout != null) {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }
    }

    private void unlockDrawer() {
        if (drawerLayout != null) {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        }
    }

    /**
     * Unlocks the drawer and, unless the screen is being destroyed, posts that the ad is no longer
     * loading. The checks run 500 ms later in a set order: the location check comes first so that
     * checkProVersionPrompt sees its dialog and stays quiet.
     */
    public void initAfterSplash() {
        unlockDrawer();
        if (!isDestroyed) {
            postInterstitialLoading(false);
        }
        new Handler().postDelayed(() -> {
            checkLocationPermission();
            checkProVersionPrompt();
            checkOpenAppSettings();
            checkNewsPermission(true);
            showAlertFromIntent();
        }, 500);

    }

    public void setDrawerLocked(boolean lock) {
        if (lock) {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        } else {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        }

    }

    /**
     * False when no background feature is in use: no widget, no ongoing or daily notification, no
     * lock screen and no news. Also false below Android 10, where background location needs no
     * separate grant; otherwise true while that permission is missing.
     */
    public boolean needsBackgroundLocationPermission() {
        if (!WidgetServiceController.hasAnyWidget(context)
                && !SettingsPreferences.isOngoingNotificationEnabled(context)
                && !SettingsPreferences.isDailyNotificationEnabled(context)
                && !SettingsPreferences.isLockScreenEnabled(context)
                && !WeatherNewsUtils.isNewsEnabled(context)) {
            return false;
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            return false;
        }
        return !PermissionHelper.getInstance().hasBackgroundLocation(context);
    }

    /**
     * Shows the background-location request once; Allow asks for the permission and Do not allow
     * simply closes.
     */
    public void showBackgroundPermissionPrompt() {
        if (!needsBackgroundLocationPermission()) {
            return;
        }

        if (locationDialog != null && locationDialog.isShowing()) {
            return;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            MaterialDialog.Builder builder = new MaterialDialog.Builder(context);
            builder.title(R.string.title_request_location_popup);
            builder.content(R.string.content_request_background_location_popup);
            builder.negativeText(R.string.action_do_not_allow);
            builder.positiveText(R.string.action_allow);
            builder.onPositive((dialog, which) -> PermissionHelper.getInstance().requestBackgroundLocation(context));
            locationDialog = builder.build();
            locationDialog.show();
        }

    }

    /**
     * Returns 0 when the position is outside the list or the lookup throws, and callers treat it
     * as a key that matches no view.
     */
    public long getAddressId(int position) {
        try {
            return addresses.get(position).getId();
        } catch (Exception ex) {
            LogUtils2.error(ex);
        }
        return 0;
    }

    /**
     * When a detection was running it ends here and the pager returns to the first page; the
     * progress dialog is removed before the base class hides its own loading view.
     */
    @Override
    public void hideLoading() {
        if (locationRequested) {
            locationRequested = false;
            selectFirstPage();
        }
        dismissProgressDialog();
        super.hideLoading();
    }

    /**
     * Looks up the address by the alert's weather entity id and, when found, prefixes "<severe
     * alerts> <for> <formatted address>:" on its own line. The description and alert link follow,
     * and web addresses are made tappable. The dialog closes only through OK.
     */
    private void showAlert(Context context, Alert alert) {
        if (alert != null && context != null) {
            long weatherEntityId = alert.getWeatherEntityId();
            Address address = AppDataManager.getInstance().getRepository().getAddressByWeatherEntityId(weatherEntityId);
            String header = address != null
                    ? context.getString(R.string.pref_severe_alerts) + " " + context.getString(R.string.lbl_for) + " "
                    + address.getFormattedAddress() + ":\n" : "";
            SpannableString message = new SpannableString(header + alert.getDescription() + "\n" + alert.getUri());
            Linkify.addLinks(message, Linkify.WEB_URLS);
            MaterialDialog.Builder builder = new MaterialDialog.Builder(context);
            builder.title(alert.getTitle());
            builder.content(message);
            builder.cancelable(false);
            builder.canceledOnTouchOutside(false);
            builder.positiveText(R.string.lbl_ok);
            builder.build().show();
        }
    }

    @OnClick({R.id.progress_bar, R.id.tl_alert})
    void fakeClickProgress() {
        // fake click to consume listener, prevent click though progress
    }

    /**
     * Only request code 1004 is handled. When granted it prompts for GPS if connected with GPS
     * off, fetches if GPS is on, and repeats the GPS step for a pending requestCurrentLocation.
     * When denied on Android 6 or later, no rationale means the user chose not to be asked again,
     * which is saved so checkLocationPermission stops asking.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 1004) {
            if (PermissionHelper.getInstance().hasLocationPermission(context)) {
                if (presenter.isConnected() && !WeatherUtils.isGpsEnabled(context)) {
                    showLocationSettingsDialog();
                    presenter.resetLocation();
                }
                if (WeatherUtils.isGpsEnabled(context)) {
                    fetchWeather();
                }
                if (locationPermissionPending) {
                    if (!WeatherUtils.isGpsEnabled(context)) {
                        showLocationSettingsDialog();
                    } else {
                        fetchWeather();
                    }
                }
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    boolean showRequestRational = shouldShowRequestPermissionRationale(
                            Manifest.permission.ACCESS_COARSE_LOCATION);
                    boolean neverAskAgainSelected = !showRequestRational;
                    SettingsPreferences.setLocationPermissionDoNotAskAgain(context, neverAskAgainSelected);
                    LogUtils.d("Permission Denied - neverAskAgainSelected: " + neverAskAgainSelected);
                }
                locationPermissionPending = false;
            }
        }
        // The base class sees every result, handled or not.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Codes 1005 and 116 (116 comes from the low-accuracy dialog) fetch weather when GPS is now
     * on, else end the pending location work. Code 1088 turns the lock screen on only when overlay
     * drawing was granted. Code 1009 schedules notifications when they are enabled, otherwise
     * switches both notification settings off.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1005 || requestCode == 116) {
            if (WeatherUtils.isGpsEnabled(context)) {
                fetchWeather();
            } else {
                locationRequested = false;
                locationPermissionPending = false;
            }
        } else if (requestCode == 1088) {
            if (PermissionHelper.getInstance().canDrawOverlays(context)) {
                presenter.setLockScreenEnabled(true);
                LockScreenManager.start(getApplicationContext());
                Toast.makeText(this, getString(R.string.msg_lock_screen_on), Toast.LENGTH_LONG).show();
                showBackgroundPermissionPrompt();
            } else {
                WeatherUtils.showToast(context, context.getString(R.string.lbl_alert_overlay_permission_denied));
                presenter.setLockScreenEnabled(false);
            }
        } else if (requestCode == 1009) {
            if (PermissionHelper.getInstance().areNotificationsEnabled(context)) {
                NotificationScheduler.schedule(getApplicationContext());
                showBackgroundPermissionPrompt();
            } else {
                WeatherUtils.showToast(context, context.getString(R.string.lbl_alert_push_notification_disable));
                presenter.setNotificationEnabled(false);
                presenter.setPushNotificationEnabled(false);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Up navigation behaves exactly like the back button.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * isDestroyed is set first so delayed view creation stops. The static banners are destroyed so
     * they do not outlive the screen.
     */
    @Override
    protected void onDestroy() {
        isDestroyed = true;
        presenter.onDestroy();
        try {
            unregisterReceiver(navigateReceiver);
            unregisterReceiver(connectivityReceiver);
            unregisterReceiver(timeTickReceiver);
        } catch (Exception ex) {
            LogUtils2.error(ex);
        }

        BannerAdHolder.destroyAll();

        super.onDestroy();
    }


    /**
     * Pausing blocks ad shows and defers new address lists until onResume.
     */
    @Override
    protected void onPause() {
        isPaused = true;
        super.onPause();
    }

    /**
     * Reloads addresses that arrived while paused, after a 100 ms delay behind a wait message. It
     * then rebuilds the pager if the display language changed, records the current language and
     * refreshes the drawer's background-location entry.
     */
    @Override
    protected void onResume() {
        super.onResume();
        isPaused = false;

        if (addressUpdatePending) {
            addressUpdatePending = false;
            showLoading(context.getString(R.string.lbl_please_wait));
            new Handler().postDelayed(() -> presenter.refreshOnResume(), 100);

        }
        checkLanguageChange();
        WeatherUtils.lastLanguage = Locale.getDefault().getDisplayLanguage();

        if (navigationMenu != null) {
            navigationMenu.updateBackgroundLocationPermissionView();
        }
    }

    /**
     * The empty starting value means no rebuild on the first resume. Example: stored "English" and
     * now "French" rebuilds the pager so the pages are redrawn in the new language.
     */
    private void checkLanguageChange() {
        if (!WeatherUtils.lastLanguage.isEmpty()
                && !Locale.getDefault().getDisplayLanguage().equals(WeatherUtils.lastLanguage)) {
            setupViewPager();
            WeatherUtils.lastLanguage = Locale.getDefault().getDisplayLanguage();
        }
    }

    /**
     * The listener is set on the indicator, which follows the pager. Each selection records the
     * page, queues its delayed update, refreshes it and passes it the banner height.
     */
    private void setupPageListener() {
        circlePageIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                currentPage = position;
                schedulePageUpdate(position);
                refreshCurrentPage();
                applyBannerHeight();
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * Debounces page updates: any queued update is removed first, so when the user swipes to page
     * 1 and then page 2 within a second, only page 2 is updated, 1000 ms after the last swipe.
     */
    private void schedulePageUpdate(int position) {
        if (handler == null) {
            handler = new Handler();
        }
        if (pendingPageUpdate != null) {
            handler.removeCallbacks(pendingPageUpdate);
        }
        pendingPageUpdate = () -> {
            if (pagerAdapter != null && position <= addresses.size()) {
                pagerAdapter.updatePage(position);
            }
        };
        handler.postDelayed(pendingPageUpdate, 1000);
    }

    /**
     * Needs at least one address. After returning to page 0 it applies a waiting navigation
     * target, refreshes the new page and clears the target; errors are logged.
     */
    private void selectFirstPage() {
        if (viewPagerAddresses != null && addresses.size() > 0) {
            try {
                viewPagerAddresses.setCurrentItem(0);
                if (!pendingNavigateAddress.isEmpty()) {
                    LogUtils2.info("address_navigate: " + pendingNavigateAddress);
                    navigateToAddress(pendingNavigateAddress);
                    refreshCurrentPage();
                    applyBannerHeight();
                    pendingNavigateAddress = "";
                }
            } catch (Exception ex) {
                LogUtils2.error(ex);
            }
        }
    }

    /**
     * Compares formatted addresses exactly and moves, without animation, to the first match. With
     * no match the page stays put and any pending target is kept. An item that throws, for example
     * on a null formatted address, is logged and skipped.
     */
    private void navigateToAddress(String addressName) {
        for (int i = 0; i < addresses.size(); i++) {
            try {
                if (addresses.get(i).getFormattedAddress().equals(addressName)) {
                    viewPagerAddresses.setCurrentItem(i, false);
                    pendingNavigateAddress = "";
                    return;
                }
            } catch (Exception ex) {
                LogUtils2.error(ex);
            }
        }
    }

    // adds the weather views one by one, starting at the given position
    private void addWeatherViewsFrom(int position) {
        // Each step is posted 200 ms after the previous one and checks the bound again. With five
        // addresses starting at 2, views 2, 3 and 4 are made at 200, 400 and 600 ms, and the post
        // at 800 ms finds 5 past the end and stops.
        if (addresses.size() >= 1 && !isDestroyed) {
            new Handler().postDelayed(() -> {
                if (position <= addresses.size() - 1) {
                    addWeatherView(position);
                    addWeatherViewsFrom(position + 1);
                }
            }, 200);
        }
    }

    /**
     * Ids already in the map are skipped, so rebuilding the pager reuses existing views. The view
     * is bound with its page position and address id, and the updated map is passed to the
     * adapter.
     */
    private void addWeatherView(int position) {
        try {
            if (isDestroyed) {
                return;
            }
            if (!weatherViews.containsKey(addresses.get(position).getId())) {
                LogUtils2.info("AddressID: " + addresses.get(position).getId());
                WeatherDetailsView weatherDetailsView = new WeatherDetailsView(context, this);
                weatherDetailsView.bind(position, addresses.get(position).getId());
                weatherViews.put(addresses.get(position).getId(), weatherDetailsView);
                pagerAdapter.setWeatherViews(weatherViews);
            }
        } catch (Exception ex) {
            LogUtils2.error(ex);
        }
    }

    // keeps the views of the remaining addresses and releases the others
    private void updateWeatherViews() {
        // Kept views are removed from the old map as they are copied, so releaseWeatherViews then
        // releases only views whose address is gone. Example: old ids {1, 2, 3} and new addresses
        // {1, 3} keep 1 and 3 and release 2.
        Map<Long, WeatherDetailsView> keptViews = new HashMap<>();
        for (int i = 0; i < addresses.size(); i++) {
            if (weatherViews.containsKey(addresses.get(i).getId())) {
                keptViews.put(addresses.get(i).getId(), weatherViews.get(addresses.get(i).getId()));
                weatherViews.remove(addresses.get(i).getId());
            }
        }
        releaseWeatherViews();
        weatherViews = keptViews;
    }

    /**
     * Releases every view left in the map but does not empty it; updateWeatherViews replaces the
     * map right after.
     */
    private void releaseWeatherViews() {
        for (Map.Entry<Long, WeatherDetailsView> entry : weatherViews.entrySet()) {
            weatherViews.get(entry.getKey()).release();
            LogUtils2.debug("Key: " + entry.getKey());
        }
    }

    /**
     * Needs setupViewPager to have run, since the adapter is used without a null check.
     */
    public void putWeatherView(long addressId, WeatherDetailsView weatherDetailsView) {
        weatherViews.put(addressId, weatherDetailsView);
        pagerAdapter.setWeatherViews(weatherViews);
    }

    public WeatherView getWeatherPresenter() {
        return this;
    }

    /**
     * Loading is hidden first in every case. While paused the new list is dropped and onResume
     * asks the presenter again; otherwise the shared list is refilled in place, unused views are
     * released and the pager is rebuilt from page 0.
     */
    @Override
    public void onAddressesLoaded(ArrayList<Address> addresses) {
        hideLoading();
        if (isPaused) {
            addressUpdatePending = true;
            return;
        }
        this.addresses.clear();
        this.addresses.addAll(addresses);
        updateWeatherViews();
        setupViewPager();
    }

    /**
     * Only one copy is shown. The text depends on whether the presenter reports a connection.
     * Cancel ends pending location work; Turn on opens Wi-Fi settings, and the connectivity
     * receiver picks up the change when the network returns.
     */
    @Override
    public void showNetworkError() {
        if (connectionDialog != null && connectionDialog.isShowing()) {
            return;
        }
        String msg = context.getString(R.string.lbl_require_network_connect);

        if (!presenter.isConnected()) {
            msg = context.getString(R.string.lbl_alert_not_connect);
        }
        MaterialDialog.Builder builder = new MaterialDialog.Builder(context);
        builder.content(msg);
        builder.cancelable(false);
        builder.canceledOnTouchOutside(false);
        builder.negativeText(context.getString(R.string.lbl_cancel));
        builder.positiveText(context.getString(R.string.lbl_turn_on));
        builder.onNegative((dialog, which) -> {
            locationRequested = false;
            locationPermissionPending = false;
        });
        builder.onPositive((dialog, which) -> startActivityForResult(new Intent(Settings.ACTION_WIFI_SETTINGS), 800));
        connectionDialog = builder.build();
        try {
            connectionDialog.show();
        } catch (Exception ex) {
            LogUtils2.error(ex);
        }
    }

    /**
     * Handles both "address_name" and "address_id" extras; the id is looked up in the repository
     * at once, and navigation is posted 150 ms later in both cases. If the pages are not loaded by
     * then, navigateToAddress finds no match and nothing moves.
     */
    public void handleNavigateIntent() {
        Intent intent = getIntent();
        if (intent.getExtras() != null) {
            if (intent.hasExtra("address_name")) {
                final String addressName = intent.getExtras().getString("address_name");
                new Handler().postDelayed(() -> {
                    navigateToAddress(addressName);
                }, 150);

            }
            if (intent.hasExtra("address_id")) {
                final long addressId = intent.getLongExtra("address_id", 0);
                final Address address = AppDataManager.getInstance().getRepository().getAddress(addressId);
                if (address != null) {
                    new Handler().postDelayed(() -> {
                        navigateToAddress(address.getFormattedAddress());
                    }, 150);
                }
            }
        }
    }

    /**
     * The extra only sets the flag; the drawer opens 200 ms later if the flag is still true by
     * then.
     */
    public void checkOpenAppSettings() {
        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("OPEN_APP_SETTINGS")) {
            openAppSettingsPending = true;
        }
        new Handler().postDelayed(() -> {
            if (openAppSettingsPending) {
                openDrawer();
            }
        }, 200);
    }

    /**
     * The extra is removed after use so the same intent does not open widget settings again.
     */
    public void checkOpenWidgetSettings() {
        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("OPEN_WIDGET_SETTINGS")) {
            startActivity(new Intent(getContext(), WidgetSettingsActivity.class));
            getIntent().removeExtra("OPEN_WIDGET_SETTINGS");
        }
    }

    /**
     * Returns to the first page when any exist and closes the drawer in every case.
     */
    @Override
    public void scrollToFirstAddress() {
        if (viewPagerAddresses != null && addresses.size() > 0) {
            viewPagerAddresses.setCurrentItem(0);
        }
        closeDrawer();
    }

    /**
     * The icon shows when the helper returns true; tapping it opens the related settings, and the
     * dialog callback hides the icon.
     */
    private void setupBackgroundPermission() {
        if (RunningBackgroundHelper.hasRunningBackgroundPermission(context)) {
            ivBackgroundPermission.setVisibility(View.VISIBLE);
            ivBackgroundPermission.setOnClickListener(view -> RunningBackgroundHelper.openRunningBackgroundSettings(context, (dialog, which) -> {
                if (ivBackgroundPermission != null) {
                    ivBackgroundPermission.setVisibility(View.GONE);
                }
            }));
        } else {
            ivBackgroundPermission.setVisibility(View.GONE);
        }
    }

    /**
     * The emitter body makes a blocking HTTP request. The value handed to subscribe is ignored, so the
     * only lasting effect is the stored preference. A null reply makes toLowerCase throw, and the
     * catch turns that into an empty emission.
     */
    @SuppressLint("CheckResult")
    public void fetchCountryCode() {
        Observable.create(emitter -> {
            String countryCode = "";
            try {
                HttpHelper httpHelper = new HttpHelper();
                // The lookup address comes from preferences, with a built-in default.
                countryCode = httpHelper.get(PrefUtils.getString(getContext(), LanguageSelector.PREF_COUNTRY_CODE_URL,
                        LanguageSelector.DEFAULT_COUNTRY_CODE_URL));
                if (countryCode != null && !countryCode.isEmpty()) {
                    PrefUtils.putString(getContext(), ".COUNTRY_CODE_BY_IP", countryCode);
                    LogUtils2.info("CountryCodeByIP: " + countryCode);
                }
                emitter.onNext(countryCode.toLowerCase());
            } catch (Exception ex) {
                emitter.onNext("");
            }
            emitter.onComplete();
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                });
    }

    /**
     * Respects the saved never-ask choice. Both buttons save the inverse of the checkbox, Cancel
     * also ends pending location work, and Turn on opens the location settings. Creation errors
     * are printed.
     */
    public void showLocationSettingsDialog() {
        if (!SettingsPreferences.isShowDialogEnableGps(getContext())) {
            return;
        }

        if (gpsDialog != null && gpsDialog.isShowing()) {
            return;
        }
        View layout = LayoutInflater.from(getContext()).inflate(R.layout.layout_require_turn_on_gps, null);
        AppCompatCheckBox cbNeverAsk = layout.findViewById(R.id.cb_never_ask_again_require_gps);

        MaterialDialog.Builder builder = new MaterialDialog.Builder(context);
        builder.customView(layout, false);
        builder.canceledOnTouchOutside(true);
        builder.cancelable(false);
        builder.negativeText(context.getString(R.string.lbl_cancel));
        builder.positiveText(context.getString(R.string.lbl_turn_on));
        builder.onNegative((dialog, which) -> {
            locationRequested = false;
            locationPermissionPending = false;
            SettingsPreferences.setShowDialogEnableGps(getContext(), !cbNeverAsk.isChecked());
        });
        builder.onPositive((dialog, which) -> {
            PermissionHelper.getInstance().openLocationSettings(context);
            SettingsPreferences.setShowDialogEnableGps(getContext(), !cbNeverAsk.isChecked());
        });
        try {
            gpsDialog = builder.build();
            gpsDialog.show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Reuses the background-location texts but Allow calls requestLocation; the dialog is not
     * rebuilt while it is still showing.
     */
    private void showBackgroundLocationDialog() {
        if (locationDialog != null && locationDialog.isShowing()) {
            return;
        }
        MaterialDialog.Builder builder = new MaterialDialog.Builder(context);
        builder.title(R.string.title_request_location_popup);
        builder.content(R.string.content_request_background_location_popup);
        builder.negativeText(R.string.action_do_not_allow);
        builder.positiveText(R.string.action_allow);
        builder.onPositive((dialog, which) -> PermissionHelper.getInstance().requestLocation(context));
        locationDialog = builder.build();
        locationDialog.show();
    }

    /**
     * Settings opens location settings with request code 116, which onActivityResult treats like
     * the GPS request; Cancel fetches weather anyway with the current mode.
     */
    private void showLowAccuracyDialog() {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(context);
        builder.content(R.string.lbl_alert_gps_low_accuracy_mode);
        builder.positiveText(R.string.lbl_settings);
        builder.onPositive((dialog, which) -> {
            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            ((Activity) context).startActivityForResult(intent, 116);
        });
        builder.negativeText(R.string.lbl_cancel);
        builder.onNegative((dialog, which) -> fetchWeather());
        builder.cancelable(false);
        builder.build().show();
    }

    /**
     * Runs only in the free build, with no location dialog on screen, the other package not
     * installed and the prompt still allowed. The stored count rises on each pass, and the dialog
     * appears on every fifth: counts 5, 10, 15.
     */
    private void checkProVersionPrompt() {
        if (!AppConfig.isPro) {
            if (locationDialog == null || !locationDialog.isShowing()) {
                if (!WeatherUtils.isAppInstalled(getContext(), "com.storevn.weather.pro.pro")) {
                    if (SettingsPreferences.isShowDialogGetProVersion(getContext())) {
                        int count = SettingsPreferences.getProVersionDialogCount(getContext()) + 1;
                        SettingsPreferences.setProVersionDialogCount(getContext(), count);
                        if (count > 0 && count % 5 == 0) {
                            showProVersionDialog();
                        }
                    }
                }
            }
        }
    }

    /**
     * The stored count rises on each call while allowed, and the dialog shows on every eighth:
     * counts 8, 16, 24. Returning true tells onBackPressed the press is used up.
     */
    private boolean checkRatePrompt() {
        if (SettingsPreferences.isShowDialogRateApp(getContext())) {
            int count = SettingsPreferences.getRateAppDialogCount(getContext()) + 1;
            SettingsPreferences.setRateAppDialogCount(getContext(), count);
            if (count > 0 && count % 8 == 0) {
                showRateDialog();
                return true;
            }
        }
        return false;
    }

    /**
     * Later keeps the prompt allowed so counting goes on; No thanks and Buy now both turn it off
     * for good.
     */
    private void showProVersionDialog() {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(getContext());
        builder.content(R.string.lbl_get_pro_version_title);
        builder.negativeText(R.string.lbl_later);
        builder.neutralText(R.string.lbl_no_thanks);
        builder.onNeutral((dialog, which) -> SettingsPreferences.setShowDialogGetProVersion(getContext(), false));
        builder.positiveText(R.string.lbl_buy_now);
        builder.onPositive((dialog, which) -> {
            SettingsPreferences.setShowDialogGetProVersion(getContext(), false);
            AppLinks.openProVersionPage(getContext());
        });
        try {
            builder.build().show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Same pattern as the pro prompt: Later keeps counting, while No thanks and Rate turn the
     * prompt off.
     */
    private void showRateDialog() {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(getContext());
        builder.content(R.string.lbl_rate_app_content);
        builder.negativeText(R.string.lbl_later);
        builder.neutralText(R.string.lbl_no_thanks);
        builder.onNeutral((dialog, which) -> SettingsPreferences.setShowDialogRateApp(getContext(), false));
        builder.positiveText(R.string.lbl_rate_five_stars);
        builder.onPositive((dialog, which) -> {
            SettingsPreferences.setShowDialogRateApp(getContext(), false);
            AppLinks.rateApp(getContext());
        });
        builder.build().show();
    }

    /**
     * Persists the cancel count that shouldShowOverlayPrompt compares with 2.
     */
    private void incrementOverlayCancelCount() {
        PrefUtils.putInt(this, "com.storevn.weather.proCOUNT_CANCEL_OVERLAY_PERMISSION",
                PrefUtils.getInt(this, "com.storevn.weather.proCOUNT_CANCEL_OVERLAY_PERMISSION", 0) + 1);
    }

    private boolean shouldShowOverlayPrompt() {
        return PrefUtils.getInt(this, "com.storevn.weather.proCOUNT_CANCEL_OVERLAY_PERMISSION", 0) >= 2;
    }

    /**
     * Posted as a sticky event so a subscriber that registers later still receives the latest
     * loading state.
     */
    private void postInterstitialLoading(boolean loading) {
        AddressEvent event = new AddressEvent(AddressEventType.INTERSTITIAL_LOADING);
        event.setValue(loading);
        EventBus.getDefault().postSticky(event);
    }

    @Override
    public boolean isNetworkConnected() {
        if (AppUtils.isNetworkAvailable(context)) {
            return true;
        }
        return false;
    }

    /**
     * Marks the request pending, then stops at the first missing step: permission (asked for here,
     * resumed in onRequestPermissionsResult), network (error dialog), or GPS (settings dialog);
     * with all three in place it fetches.
     */
    @Override
    public void requestCurrentLocation() {
        locationPermissionPending = true;
        if (!PermissionHelper.getInstance().hasLocationPermission(context)) {
            PermissionHelper.getInstance().requestLocation(context);
            return;
        }
        if (!AppUtils.isNetworkAvailable(context)) {
            showNetworkError();
            return;
        }
        if (WeatherUtils.isGpsEnabled(context)) {
            fetchWeather();
        } else {
            showLocationSettingsDialog();
        }
    }

    /**
     * Ignored while a detection is running; the flag stays set until hideLoading or a Cancel. The
     * pager goes to page 0, then it checks network, GPS and accuracy mode in turn. Without
     * location permission the presenter is asked to request location.
     */
    @Override
    public void detectCurrentLocation() {
        if (locationRequested) {
            return;
        }
        locationRequested = true;
        selectFirstPage();
        if (!AppUtils.isNetworkAvailable(context)) {
            showNetworkError();
            return;
        }
        if (PermissionHelper.getInstance().hasLocationPermission(context) && !WeatherUtils.isGpsEnabled(context)) {
            showLocationSettingsDialog();
            return;
        }
        if (PermissionHelper.getInstance().hasLocationPermission(context) && WeatherUtils.isGpsEnabled(context)) {
            if (!isLocationEnabled()) {
                showLowAccuracyDialog();
                return;
            }
            fetchWeather();
            return;
        }
        presenter.requestLocation();
    }

    @Override
    public void openMyLocations() {
        if (AppUtils.isNetworkAvailable(context)) {
            startActivity(new Intent(context, MyLocationActivity.class));
        } else {
            showNetworkError();
        }
    }

    /**
     * Runs two seconds after onCreate and loads the main banner and the exit-dialog banner only
     * when ads are on.
     */
    public void loadAds() {
        if (AppConfig.isAdsEnabled) {
            loadBannerAd();
            loadExitBannerAd();
        }
    }
}
