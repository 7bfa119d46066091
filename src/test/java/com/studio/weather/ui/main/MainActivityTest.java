/*
 * Checks MainActivity as a whole: one pager page per stored place with its weather,
 * current-location detection, the drawer's rows and switches, the radar, detail fragments, dialogs
 * at start and on back, launch extras, and closing while work is still pending. setUp starts
 * WeatherStandIn through StandIns, turns current location and news off, initialises AppDataManager
 * and saves Hanoi and then Tokyo. As a result Hanoi is page 0 and Tokyo page 1 unless a detected
 * place is put first. start waits for the splash view to be gone and then idles 600 ms. tearDown
 * destroys only an activity that a test left alive, then stops the weather server.
 */
package com.studio.weather.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.storevn.weather.pro.R;
import com.studio.weather.StandIns;
import com.studio.weather.ads.BannerAdHolder;
import com.studio.weather.core.AppDataManager;
import com.studio.weather.core.local.database.AddressRepository;
import com.studio.weather.data.models.Address;
import com.studio.weather.data.models.weather.Alert;
import com.studio.weather.services.CheckLockScreenStateService;
import com.studio.weather.datasource.remote.geocoding.LocationLookupTask;
import com.studio.weather.settings.SettingsPreferences;
import com.studio.weather.support.WeatherNewsUtils;
import com.studio.weather.ui.main.weather.WeatherDetailsView;
import com.studio.weather.ui.mylocation.MyLocationActivity;
import com.studio.weather.ui.search.Wait;
import com.studio.weather.ui.settings.SettingsActivity;
import com.studio.weather.ui.widgets.AppWidgetsActivity;
import com.studio.weather.ui.widgets.WidgetSettingsActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import common.utils.PrefUtils;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;
import standins.GeocodingStandIn;
import standins.WeatherStandIn;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final Application context = RuntimeEnvironment.getApplication();
    private WeatherStandIn weather;
    private AddressRepository store;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        weather = StandIns.weather(context);
        // With current location off, the pages are only the saved places; tests that need
        // detection turn it back on.
        SettingsPreferences.setCurrentLocationEnabled(context, false);
        WeatherNewsUtils.setNewsEnabled(context, false);
        AppDataManager.getInstance().init(context);
        store = AppDataManager.getInstance().getRepository();
        store.saveAddress(new Address("Hanoi", "Vietnam", 21.0285, 105.8542));
        store.saveAddress(new Address("Tokyo", "Japan", 35.6762, 139.6503));
    }

    @After
    public void tearDown() {
        // Some tests destroy the activity themselves, so isDestroyed prevents a second destroy.
        if (controller != null && !activity.isDestroyed()) {
            controller.pause().stop().destroy();
        }
        weather.stop();
    }

    private void runFor(long millis) {
        // Advances the main looper's clock, running every delayed task that falls due within
        // millis.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private MainActivity start(Intent intent) {
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        activity = controller.get();
        // The splash hides asynchronously, so Wait.until polls for it; the extra 600 ms runs
        // start-up work posted with a delay.
        Wait.until(() -> activity.findViewById(R.id.fr_splash).getVisibility() == View.GONE);
        runFor(600);
        return activity;
    }

    private MainActivity start() {
        return start(new Intent(context, MainActivity.class));
    }

    /**
     * Finds the page whose address label equals place, or returns null if no such page is built
     * yet.
     */
    private WeatherDetailsView page(String place) {
        for (WeatherDetailsView view : activity.getWeatherViews().values()) {
            if (place.equals(text(view, R.id.tv_address_name))) {
                return view;
            }
        }
        return null;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private void click(View view) {
        view.performClick();
        // 200 ms lets work posted by the click, such as fragment transactions, run before the
        // caller checks.
        runFor(200);
    }

    private int currentPage() {
        return ((androidx.viewpager.widget.ViewPager) activity.findViewById(R.id.view_pager_addresses)).getCurrentItem();
    }

    private DrawerLayout drawer() {
        return activity.findViewById(R.id.drawer_layout);
    }

    /** Grants the location permission, with the network provider off and GPS as given. */
    private void allowLocation(boolean gps) {
        shadowOf(context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, gps);
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
    }

    private Intent nextStarted() {
        // Each call removes the returned intent from the shadow's queue, so repeated calls step
        // through started activities in order and return null when none are left.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void startShowsEachPlaceAsAPageWithItsWeather() {
        start();
        // With no detail fragment open, the drawer is unlocked.
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, drawer().getDrawerLockMode(GravityCompat.START));
        // Both pages are filled by asynchronous requests, so the test waits until each shows a
        // temperature.
        Wait.until(() -> page("Tokyo") != null && !text(page("Tokyo"), R.id.tv_temperature).isEmpty()
                && page("Hanoi") != null && !text(page("Hanoi"), R.id.tv_temperature).isEmpty());
        for (String place : new String[]{"Hanoi", "Tokyo"}) {
            WeatherDetailsView view = page(place);
            assertTrue(text(view, R.id.tv_temperature).matches("-?\\d+°C"));
            assertFalse(text(view, R.id.tv_summary).isEmpty());
            assertTrue(((LinearLayout) view.findViewById(R.id.ll_hourly)).getChildCount() > 0);
            assertTrue(((LinearLayout) view.findViewById(R.id.ll_daily)).getChildCount() > 0);
            // Fetched weather is also saved in the repository under the address id.
            assertNotNull(store.getWeather(store.findAddress(place).getId()));
        }

        // the indicator follows the pager, and the minute tick sets each page's time
        ((androidx.viewpager.widget.ViewPager) activity.findViewById(R.id.view_pager_addresses)).setCurrentItem(1);
        assertEquals(1, ((com.studio.weather.ui.custom.CirclePageIndicator) activity.findViewById(R.id.circle_page_indicator)).getCurrentPage());
        ((TextView) page("Tokyo").findViewById(R.id.tv_time)).setText("");
        activity.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        runFor(100);
        // The label was cleared before the tick, so non-empty text means the tick wrote it.
        assertFalse(text(page("Tokyo"), R.id.tv_time).isEmpty());

        // the banner is set up two seconds in; the ads stand-in never fills, so its container stays empty
        runFor(2100);
        // mainBanner is a static field, set once the two-second delay has passed.
        assertNotNull(BannerAdHolder.mainBanner);
        assertEquals(0, ((LinearLayout) activity.findViewById(R.id.ll_adview_banner)).getChildCount());
    }

    @Test
    public void currentLocationOnPutsTheDetectedPlaceFirst() throws Exception {
        GeocodingStandIn geocoding = GeocodingStandIn.start();
        try {
            // The IP lookup URL points at the geocoding server, which answers with Hanoi, Vietnam.
            PrefUtils.putString(context, LocationLookupTask.PREF_IP_LOCATION_URL, geocoding.baseUrl() + "/json");
            SettingsPreferences.setCurrentLocationEnabled(context, true);
            // without a location fix the place comes from the IP lookup
            allowLocation(false);
            start();
            // A non-zero id at position 2 means a third page exists: the detected place plus the
            // two saved ones.
            Wait.until(() -> store.getCurrentAddress() != null && activity.getAddressId(2) != 0);
            // The detected place becomes page 0, ahead of the saved places.
            assertEquals(store.getCurrentAddress().getId(), activity.getAddressId(0));
            assertEquals("Hanoi, Vietnam", store.getCurrentAddress().getFormattedAddress());
        } finally {
            geocoding.stop();
        }
    }

    @Test
    public void turningOnCurrentLocationInMyLocationsBringsTheDetectedPlaceFirst() {
        allowLocation(false);
        // A saved fix on Paris lets the place be named without the network.
        PrefUtils.putString(context, "last_gps_location", "{\"latitude\":48.8566,\"longitude\":2.3522}");
        start();
        // Pausing and stopping mirrors MainActivity going to the background while
        // MyLocationActivity is open.
        controller.pause().stop();
        ActivityController<MyLocationActivity> places = Robolectric.buildActivity(MyLocationActivity.class).setup();
        // Ticking the box turns current location on from that screen.
        places.get().findViewById(R.id.cb_current_location).performClick();
        places.get().findViewById(R.id.btn_back_my_location).performClick();
        places.pause().stop().destroy();
        // On restart and resume, MainActivity must notice the changed setting and add the detected
        // page.
        controller.restart().resume();
        Wait.until(() -> pageCount() == 3);
        // Both providers are off, so the bundled place gets its short name, "Paris".
        assertEquals("Paris", store.getAddress(activity.getAddressId(0)).getFormattedAddress());
    }

    @Test
    public void placeAddedWhilePausedBecomesAPageOnResume() {
        start();
        controller.pause();
        // A place saved while the activity is paused leaves the pager at two pages until resume.
        store.saveAddress(new Address("Paris", "France", 48.8566, 2.3522));
        runFor(500);
        assertEquals(2, pageCount());
        controller.resume();
        Wait.until(() -> pageCount() == 3);
        // The new place is added at the end, as page 2.
        assertEquals("Paris", store.getAddress(activity.getAddressId(2)).getFormattedAddress());
    }

    private int pageCount() {
        return ((androidx.viewpager.widget.ViewPager) activity.findViewById(R.id.view_pager_addresses)).getAdapter().getCount();
    }

    @Test
    public void temperatureFollowsTheUnitSetting() {
        SettingsPreferences.setTemperatureUnit(context, "F");
        start();
        Wait.until(() -> page("Hanoi") != null && !text(page("Hanoi"), R.id.tv_temperature).isEmpty());
        assertTrue(text(page("Hanoi"), R.id.tv_temperature).endsWith("°F"));
    }

    @Test
    public void pageWithoutServiceShowsNoDataAndKeepsWorking() {
        // The weather server is stopped before start, so every weather request fails.
        weather.stop();
        start();
        Wait.until(() -> page("Hanoi") != null);
        // A second of idling lets the failed requests finish and the page settle on the no-data
        // label.
        runFor(1000);
        assertEquals(context.getString(R.string.lbl_no_weather_data), text(page("Hanoi"), R.id.tv_summary));
        // Nothing is saved for a failed fetch.
        assertNull(store.getWeather(store.findAddress("Hanoi").getId()));
    }

    @Test
    public void detailsOpenOverThePagesAndBackClosesThem() {
        start();
        Wait.until(() -> page("Hanoi") != null && ((LinearLayout) page("Hanoi").findViewById(R.id.ll_hourly)).getChildCount() > 0);
        WeatherDetailsView view = page("Hanoi");
        // The two arrays pair by index: each title opens the fragment with the matching tag.
        int[] openers = {R.id.tv_hourly_title, R.id.tv_daily_title};
        String[] tags = {"Hourly", "Daily"};
        for (int i = 0; i < openers.length; i++) {
            click(view.findViewById(openers[i]));
            assertNotNull(activity.getSupportFragmentManager().findFragmentByTag(tags[i]));
            // While a detail fragment is shown, the drawer is locked closed; back pops the
            // fragment and unlocks the drawer again.
            assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawer().getDrawerLockMode(GravityCompat.START));
            activity.onBackPressed();
            runFor(100);
            assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());
            assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, drawer().getDrawerLockMode(GravityCompat.START));
        }
        // Tapping the fourth hourly item opens the by-time details with that same hour selected.
        click(((LinearLayout) view.findViewById(R.id.ll_hourly)).getChildAt(3));
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("HourlyByTime"));
        View selected = null;
        LinearLayout hours = activity.findViewById(R.id.ll_details);
        for (int i = 0; i < hours.getChildCount(); i++) {
            if (hours.getChildAt(i).isSelected()) {
                selected = hours.getChildAt(i);
            }
        }
        // If no child is selected, indexOfChild(null) returns -1 and this check fails.
        assertEquals(3, hours.indexOfChild(selected));
    }

    @Test
    public void radarShowsThePlaceAndStoresTheChosenLayer() {
        start();
        // Waiting for both pages gives the radar a place to show.
        Wait.until(() -> activity.getWeatherViews().size() == 2);
        com.google.android.material.bottomnavigation.BottomNavigationView bar = activity.findViewById(R.id.bottom_navigation);
        bar.setSelectedItemId(R.id.navigation_radar);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fr_radar).getVisibility());
        // The radar and the pager take turns, one visible and the other gone.
        assertEquals(View.GONE, activity.findViewById(R.id.view_pager_addresses).getVisibility());
        // The radar shows the first page's place, Hanoi.
        assertTrue(text(activity.radarView, R.id.tv_radar_place).startsWith("Hanoi"));
        assertEquals("Precipitation radar", text(activity.radarView, R.id.tv_radar_layer));

        click(activity.radarView.findViewById(R.id.tv_radar_layers));
        RecyclerView layers = activity.radarView.findViewById(R.id.rv_radar_layers);
        // The list is measured and laid out by hand at 480 by 2000 so that its view holders exist
        // for findViewHolderForAdapterPosition.
        layers.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        layers.layout(0, 0, 480, 2000);
        // Of the four layers, position 1 is clouds; choosing it stores "clouds" and renames the
        // label.
        assertEquals(4, layers.getAdapter().getItemCount());
        click(layers.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.item_view));
        assertEquals("clouds", SettingsPreferences.getRadarLayerType(context));
        assertEquals("Clouds radar", text(activity.radarView, R.id.tv_radar_layer));

        bar.setSelectedItemId(R.id.navigation_forecast);
        assertEquals(View.GONE, activity.findViewById(R.id.fr_radar).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.view_pager_addresses).getVisibility());
    }

    @Test
    public void drawerRowsOpenWhatTheyName() {
        start();
        shadowOf(context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // Each pair is a drawer row id and the class of the activity it must start.
        Object[][] rows = {
                {R.id.ll_setting_menu, SettingsActivity.class.getName()},
                {R.id.ll_widget_settings, AppWidgetsActivity.class.getName()},
                {R.id.ll_edit_my_location_setting_menu, MyLocationActivity.class.getName()},
        };
        for (Object[] row : rows) {
            click(activity.findViewById((Integer) row[0]));
            assertEquals(row[1], nextStarted().getComponent().getClassName());
        }
        // The pro row opens the store page of the paid package, while the rate row opens this
        // app's own page.
        click(activity.findViewById(R.id.ll_get_pro_version));
        assertEquals("market://details?id=com.storevn.weather.pro.pro", nextStarted().getDataString());
        click(activity.findViewById(R.id.ll_rate_setting_menu));
        assertEquals("market://details?id=" + context.getPackageName(), nextStarted().getDataString());
        click(activity.findViewById(R.id.ll_share_setting_menu));
        // Share goes through the system chooser, and feedback uses a SENDTO intent.
        assertEquals(Intent.ACTION_CHOOSER, nextStarted().getAction());
        click(activity.findViewById(R.id.ll_feedback_setting_menu));
        assertEquals(Intent.ACTION_SENDTO, nextStarted().getAction());

        // battery optimisation still applies here, so the running-in-background row shows and opens its settings
        View runningBackground = activity.findViewById(R.id.ll_running_background_permission);
        assertEquals(View.VISIBLE, runningBackground.getVisibility());
        click(runningBackground);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // Confirming the dialog opens the battery optimisation settings list.
        assertEquals(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS, nextStarted().getAction());

        ((androidx.viewpager.widget.ViewPager) activity.findViewById(R.id.view_pager_addresses)).setCurrentItem(1);
        // From page 1, the home row brings the pager back to page 0.
        drawer().openDrawer(GravityCompat.START);
        click(activity.findViewById(R.id.ll_home_setting_menu));
        assertEquals(0, currentPage());
    }

    @Test
    public void drawerSwitchesStoreTheirSettings() {
        // Both settings start off, so each click turns one on.
        SettingsPreferences.setDailyNotificationEnabled(context, false);
        SettingsPreferences.setOngoingNotificationEnabled(context, false);
        start();
        click(activity.findViewById(R.id.switch_daily_notification));
        assertTrue(SettingsPreferences.isDailyNotificationEnabled(context));
        // Turning daily notifications on schedules their alarms at once.
        assertFalse(shadowOf((android.app.AlarmManager) context.getSystemService(android.content.Context.ALARM_SERVICE))
                .getScheduledAlarms().isEmpty());
        click(activity.findViewById(R.id.switch_ongoing_notification));
        assertTrue(SettingsPreferences.isOngoingNotificationEnabled(context));
        click(activity.findViewById(R.id.switch_dark_background));
        // The dark background flag is read back by its raw preference key.
        assertTrue(PrefUtils.getBoolean(context, ".DARK_BACKGROUND_ENABLE", false));

        // without the overlay permission the lock screen stays off and the permission is asked for
        click(activity.findViewById(R.id.switch_lock_screen));
        assertFalse(SettingsPreferences.isLockScreenEnabled(context));
        assertEquals(context.getString(R.string.lbl_overlay_permission_description),
                ((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString());

        // the news switch registers the unlock receiver through the lock-screen state service
        shadowOf(activity.getApplication()).clearStartedServices();
        click(activity.findViewById(R.id.switch_daily_weather_news));
        assertTrue(WeatherNewsUtils.isNewsEnabled(context));
        // Started services were cleared just before the click, so the next one must come from the
        // news switch.
        assertEquals(CheckLockScreenStateService.class.getName(),
                shadowOf(activity.getApplication()).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void backClosesTheDrawerThenAsksBeforeExit() {
        start();
        drawer().openDrawer(GravityCompat.START);
        runFor(500);
        // The first back only closes the open drawer.
        activity.onBackPressed();
        runFor(500);
        assertFalse(drawer().isDrawerOpen(GravityCompat.START));
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        MaterialDialog exit = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(context.getString(R.string.msg_exit_app), exit.getTitleView().getText().toString());
        ((CheckBox) exit.getCustomView().findViewById(R.id.cb_never_show_again)).setChecked(true);
        // Confirming with never-show-again ticked finishes the activity and stores false under
        // .SHOW_DIALOG_EXIT_APP.
        exit.getActionButton(DialogAction.POSITIVE).performClick();
        runFor(300);
        assertTrue(activity.isFinishing());
        assertFalse(PrefUtils.getBoolean(context, ".SHOW_DIALOG_EXIT_APP", true));
    }

    @Test
    public void everyEighthBackAsksForARating() {
        // From a stored count of 6, the first back still shows the exit dialog, and the second
        // back brings the rating dialog instead of exiting.
        SettingsPreferences.setRateAppDialogCount(context, 6);
        start();
        activity.onBackPressed();
        MaterialDialog first = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(context.getString(R.string.msg_exit_app), first.getTitleView().getText().toString());
        first.dismiss();
        activity.onBackPressed();
        MaterialDialog rate = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(context.getString(R.string.lbl_rate_app_content), rate.getContentView().getText().toString());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void everyFifthStartOffersThePaidApp() {
        // A stored count of 4 makes this start the fifth one, which shows the pro offer at once.
        SettingsPreferences.setProVersionDialogCount(context, 4);
        start();
        MaterialDialog pro = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(context.getString(R.string.lbl_get_pro_version_title), pro.getContentView().getText().toString());
        pro.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals("market://details?id=com.storevn.weather.pro.pro", nextStarted().getDataString());
        // Accepting the offer stops it from being shown again.
        assertFalse(SettingsPreferences.isShowDialogGetProVersion(context));
    }

    @Test
    public void launchExtrasOpenTheirPlaceAlertAndWidgetSettings() {
        // Alert is built from a Parcel in the order its CREATOR reads: three strings, then three
        // longs.
        android.os.Parcel parcel = android.os.Parcel.obtain();
        for (String s : new String[]{"Flood warning", "Heavy rain", "https://alerts.example"}) {
            parcel.writeString(s);
        }
        parcel.writeLong(0);
        parcel.writeLong(0);
        parcel.writeLong(0);
        // Rewinds the parcel so createFromParcel reads from the start.
        parcel.setDataPosition(0);
        Alert alert = Alert.CREATOR.createFromParcel(parcel);
        Intent intent = new Intent(context, MainActivity.class)
                .putExtra("address_id", store.findAddress("Tokyo").getId())
                .putExtra("OPEN_WIDGET_SETTINGS", "OPEN_WIDGET_SETTINGS")
                .putExtra("ALERT", alert);
        parcel.recycle();
        start(intent);
        // address_id selects Tokyo, which is page 1.
        Wait.until(() -> currentPage() == 1);
        assertEquals(WidgetSettingsActivity.class.getName(), nextStarted().getComponent().getClassName());
        // The ALERT extra shows a dialog titled with the alert's first string.
        assertEquals("Flood warning", ((MaterialDialog) ShadowDialog.getLatestDialog()).getTitleView().getText().toString());

        // a place picked elsewhere is shown through the app's broadcast
        activity.sendBroadcast(new Intent("com.storevn.weather.pro.RECEIVER_APPLICATION")
                .setPackage(context.getPackageName())
                .putExtra("action", "com.storevn.weather.pro.NAVIGATE_PAGE")
                .putExtra("address_name", "Hanoi"));
        // Naming Hanoi in the broadcast moves the pager back to page 0.
        Wait.until(() -> currentPage() == 0);

        // the widget settings open once: a recreated screen does not open them again
        while (nextStarted() != null) {
        }
        // The queue of started activities is drained first, so any widget settings started after
        // recreate would show up in the check below.
        controller.recreate();
        activity = controller.get();
        // Four seconds of idling lets delayed start-up work run before the queue is checked.
        runFor(4000);
        Intent started;
        while ((started = nextStarted()) != null) {
            assertFalse(WidgetSettingsActivity.class.getName().equals(started.getComponent().getClassName()));
        }
    }

    /** Taps the first page's temperature, which detects the place, and returns the low-accuracy prompt it brings. */
    private MaterialDialog lowAccuracyPrompt() {
        // The previous latest dialog is kept so the tap can be shown to bring a new one.
        android.app.Dialog before = ShadowDialog.getLatestDialog();
        click(page("Hanoi").findViewById(R.id.tv_temperature));
        assertNotSame(before, ShadowDialog.getLatestDialog());
        MaterialDialog prompt = (MaterialDialog) ShadowDialog.getLatestDialog();
        // With GPS on and the network provider off, detection asks the user for a higher-accuracy
        // mode.
        assertEquals(context.getString(R.string.lbl_alert_gps_low_accuracy_mode), prompt.getContentView().getText().toString());
        return prompt;
    }

    @Test
    public void returningFromTheLowAccuracySettingsDetectsThePlace() {
        allowLocation(true);
        start();
        Wait.until(() -> page("Hanoi") != null);
        lowAccuracyPrompt().getActionButton(DialogAction.POSITIVE).performClick();
        Intent settings = nextStarted();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.getAction());

        // The result code does not matter for the return path.
        shadowOf(activity).receiveResult(settings, android.app.Activity.RESULT_CANCELED, null);
        // After the return and a long idle, a new tap must still bring a fresh prompt, so
        // detection is left ready to run again.
        runFor(16000);
        lowAccuracyPrompt();
    }

    @Test
    public void closingWhileTheLanguageIsLookedUpOpensNoChooser() {
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
        try {
            shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso("de");
            start();
            android.app.Dialog before = ShadowDialog.getLatestDialog();
            activity.findViewById(R.id.ll_languages).performClick();
            // The activity is destroyed right after the click; the lookup's result that follows
            // must not show a chooser over it.
            controller.pause().stop().destroy();
            runFor(100);
            // The latest dialog is unchanged, so no chooser was shown.
            assertEquals(before, ShadowDialog.getLatestDialog());
        } finally {
            RxJavaPlugins.reset();
        }
    }

    @Test
    public void closingWhileTheBannerLoadsLeavesNoBannerBehind() {
        start();
        runFor(2100);
        // After the two-second delay, a pause and resume leaves exactly one banner view in the
        // container.
        controller.pause().resume();
        LinearLayout banner = activity.findViewById(R.id.ll_adview_banner);
        assertEquals(1, banner.getChildCount());
        controller.pause().stop().destroy();
        // the request still pending puts no new banner in the closed screen
        while (!shadowOf(Looper.getMainLooper()).isIdle()) {
            // Runs the pending tasks one at a time and checks after each that the closed screen's
            // container stays empty.
            shadowOf(Looper.getMainLooper()).runOneTask();
            assertEquals(0, banner.getChildCount());
        }
    }
}
