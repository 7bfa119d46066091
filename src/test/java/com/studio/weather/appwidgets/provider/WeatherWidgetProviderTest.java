/*
 * Checks the home-screen weather widget end to end. Each test stores places, with forecasts
 * fetched from the WeatherStandIn server when needed, and creates a widget through
 * ShadowAppWidgetManager. It then reads the views the widget was given, taps them, or drives the
 * list factories and services it uses. setUp starts the server before AppDataManager is set up,
 * and tearDown stops it. The helpers share the fields: addPlace writes to repository, view and
 * text read the widget's current views, and click idles the main looper so a tap's broadcast is
 * handled before the next assertion.
 */
package com.studio.weather.appwidgets.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.AlarmClock;
import android.view.View;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import com.storevn.weather.pro.R;
import com.studio.weather.StandIns;
import com.studio.weather.appwidgets.items.WidgetDailyService;
import com.studio.weather.appwidgets.items.WidgetHourlyService;
import com.studio.weather.core.AppDataManager;
import com.studio.weather.core.local.database.AddressRepository;
import com.studio.weather.core.network.loader.AddressWeatherLoader;
import com.studio.weather.data.models.Address;
import com.studio.weather.data.models.weather.WeatherEntity;
import com.studio.weather.services.WidgetDataService;
import com.studio.weather.services.WidgetService;
import com.studio.weather.settings.SettingsPreferences;
import com.studio.weather.ui.main.MainActivity;
import com.studio.weather.utils.WeatherUtils;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import standins.WeatherStandIn;

/**
 * The widget driven as the launcher drives it: placed through ShadowAppWidgetManager, its views
 * clicked, the broadcasts their pending intents carry delivered to the provider.
 */
@RunWith(RobolectricTestRunner.class)
public class WeatherWidgetProviderTest {

    private Application context;
    private WeatherStandIn standIn;
    private AddressRepository repository;
    /**
     * All widget creation and view reads go through this shadow of the application's
     * AppWidgetManager.
     */
    private ShadowAppWidgetManager widgets;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // StandIns.weather also writes the server's URL into preferences, so every load in these
        // tests goes to it.
        standIn = StandIns.weather(context);
        AppDataManager.getInstance().init(context);
        repository = AppDataManager.getInstance().getRepository();
        widgets = shadowOf(AppWidgetManager.getInstance(context));
    }

    @After
    public void tearDown() {
        standIn.stop();
    }

    /**
     * When withWeather is set, the forecast is fetched on a separate thread and joined, so it is
     * stored before the widget is created. No callback is passed, so the outcome is seen only in
     * the repository.
     */
    private Address addPlace(String name, double lat, double lon, boolean withWeather) throws Exception {
        Address address = new Address(name, "", lat, lon);
        repository.saveAddress(address);
        if (withWeather) {
            Thread load = new Thread(() -> new AddressWeatherLoader(context, null, repository).loadWeather(address.getId(), lat, lon, true));
            load.start();
            load.join();
        }
        return address;
    }

    /**
     * Reads from the widget's current view tree; findViewById gives null for an id the shown
     * layout lacks, which the empty-layout test relies on.
     */
    private View view(int widgetId, int viewId) {
        return widgets.getViewFor(widgetId).findViewById(viewId);
    }

    private String text(int widgetId, int viewId) {
        return ((TextView) view(widgetId, viewId)).getText().toString();
    }

    /**
     * performClick fires the view's pending intent. Idling the main looper then delivers the
     * broadcast to the provider, which redraws before the caller reads the views.
     */
    private void click(int widgetId, int viewId) {
        view(widgetId, viewId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The place is read back from the repository on every call, so this returns the weather stored
     * now rather than what the test held earlier.
     */
    private WeatherEntity weather(Address address) {
        return repository.getAddress(address.getId()).getWeatherEntity();
    }

    /**
     * Builds the given RemoteViewsService with the widget id in the "appWidgetId" extra. It calls
     * onCreate and then onDataSetChanged before handing the factory back for row reads.
     */
    private RemoteViewsService.RemoteViewsFactory list(Class<? extends RemoteViewsService> service, int widgetId) {
        RemoteViewsService.RemoteViewsFactory factory = Robolectric.setupService(service)
                .onGetViewFactory(new Intent(context, service).putExtra("appWidgetId", widgetId));
        factory.onCreate();
        factory.onDataSetChanged();
        return factory;
    }

    private String row(RemoteViewsService.RemoteViewsFactory factory, int position, int viewId) {
        // Inflates one row's RemoteViews against the application context and reads one TextView
        // from it.
        return ((TextView) factory.getViewAt(position).apply(context, null).findViewById(viewId)).getText().toString();
    }

    @Test
    public void placedWidgetShowsItsPlaceWeatherAndLists() throws Exception {
        // The 12h format is set before the widget exists, so the first draw uses it; the hour text
        // must therefore end in AM or PM.
        SettingsPreferences.setTimeFormat(context, "12h");
        Address hanoi = addPlace("Hanoi", 21.03, 105.85, true);
        WeatherEntity weather = weather(hanoi);

        int id = widgets.createWidget(WeatherWidgetProvider.class, R.layout.widget_weather);

        assertEquals("Hanoi", text(id, R.id.tv_widget_address));
        // The temperature is the rounded current value followed by °C; for example, 28.6 shows as
        // "29°C".
        assertEquals(Math.round(weather.getCurrently().getTemperature()) + "°C", text(id, R.id.tv_widget_temperature));
        assertEquals(weather.getCurrently().getSummary(), text(id, R.id.tv_widget_summary));
        assertTrue(text(id, R.id.tv_widget_hour).matches("\\d\\d:\\d\\d [AP]M"));
        assertEquals(View.GONE, view(id, R.id.iv_refresh_widget_animation).getVisibility());

        RemoteViewsService.RemoteViewsFactory hourly = list(WidgetHourlyService.class, id);
        // Both lists hold five rows. Hourly row 1 shows data index 1, so the first page starts at
        // index 0. Daily row 0 shows that day's max and min joined by " / ".
        assertEquals(5, hourly.getCount());
        assertEquals(Math.round(weather.getHourly().getData().get(1).getTemperature()) + "°C", row(hourly, 1, R.id.tv_item_temperature));
        RemoteViewsService.RemoteViewsFactory daily = list(WidgetDailyService.class, id);
        assertEquals(5, daily.getCount());
        assertEquals(WeatherUtils.formatTemperature(context, weather.getDaily().getData().get(0).getTemperatureMax()) + " / "
                + WeatherUtils.formatTemperature(context, weather.getDaily().getData().get(0).getTemperatureMin()), row(daily, 0, R.id.tv_item_temperature));
    }

    @Test
    public void noPlaceShowsTheEmptyViewAndAMissingPlaceTheNotFoundView() throws Exception {
        // With no place stored, the provider draws the empty layout, which has no address view.
        int id = widgets.createWidget(WeatherWidgetProvider.class, R.layout.widget_weather);
        assertNotNull(view(id, R.id.tv_time_widget_empty));
        assertNull(view(id, R.id.tv_widget_address));

        addPlace("Hanoi", 21.03, 105.85, false);
        // Points the widget at id 999, which neither stored place has, then redraws through the
        // controller; the idle lets the update reach the widget.
        WidgetStorage.setAddressId(context, id, 999);
        WidgetServiceController.updateWidgets(context);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Location not found", text(id, R.id.lbl_location_not_found));
    }

    @Test
    public void nextAndPreviousSwitchThePlaceRoundTheList() throws Exception {
        Address hanoi = addPlace("Hanoi", 21.03, 105.85, true);
        // Oslo is stored without a forecast, so switching to it shows "--" for the temperature.
        Address oslo = addPlace("Oslo", 59.91, 10.75, false);
        int id = widgets.createWidget(WeatherWidgetProvider.class, R.layout.widget_weather);

        // Next goes Hanoi → Oslo → Hanoi, wrapping past the end. Previous then goes Oslo → Hanoi,
        // wrapping past the start. The chosen place id is kept per widget in WidgetStorage.
        click(id, R.id.iv_next_widget);
        assertEquals("Oslo", text(id, R.id.tv_widget_address));
        assertEquals("--", text(id, R.id.tv_widget_temperature));
        assertEquals(oslo.getId(), WidgetStorage.getAddressId(context, id));
        click(id, R.id.iv_next_widget);
        assertEquals("Hanoi", text(id, R.id.tv_widget_address));
        click(id, R.id.iv_previous_widget);
        assertEquals("Oslo", text(id, R.id.tv_widget_address));
        click(id, R.id.iv_previous_widget);
        assertEquals(hanoi.getId(), WidgetStorage.getAddressId(context, id));
    }

    /**
     * Discards started services up to the first WidgetDataService intent, such as the
     * WidgetService start. It then runs that intent through a ServiceController, since Robolectric
     * only records startService calls. It waits until the service stops itself, idling the main
     * looper every 20 ms, and finally destroys it and idles once more so the redraw it triggered
     * lands.
     */
    private void runDataService() throws Exception {
        Intent started;
        while ((started = shadowOf(context).getNextStartedService()) != null
                && !started.getComponent().getClassName().equals(WidgetDataService.class.getName())) {
        }
        assertNotNull(started);
        ServiceController<WidgetDataService> service = Robolectric.buildService(WidgetDataService.class, started).create().startCommand(0, 1);
        // 20_000_000_000 ns is a 20 s real-time limit; the assertion after the loop fails if the
        // service has not stopped by then.
        long end = System.nanoTime() + 20_000_000_000L;
        while (!shadowOf(service.get()).isStoppedBySelf() && System.nanoTime() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        service.destroy();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void refreshShowsTheSpinnerReloadsThePlaceAndRedraws() throws Exception {
        Address oslo = addPlace("Oslo", 59.91, 10.75, false);
        int id = widgets.createWidget(WeatherWidgetProvider.class, R.layout.widget_weather);
        assertEquals("--", text(id, R.id.tv_widget_temperature));
        // A place without weather gives an empty hourly list.
        assertEquals(0, list(WidgetHourlyService.class, id).getCount());

        // a launcher replaces the widget's views on each full update
        widgets.setAlwaysRecreateViewsDuringUpdate(true);
        // The tap swaps the refresh icon for the spinner and marks the place as refreshing before
        // any load has run.
        click(id, R.id.iv_refresh_widget);
        assertEquals(View.VISIBLE, view(id, R.id.iv_refresh_widget_animation).getVisibility());
        assertEquals(View.GONE, view(id, R.id.iv_refresh_widget).getVisibility());
        assertEquals("Oslo", text(id, R.id.tv_widget_address));
        assertTrue(WidgetStorage.isRefreshing(context, oslo.getId()));

        // When the data service stops, refreshing is cleared and the widget shows Oslo's new
        // weather and five hourly rows.
        runDataService();

        assertFalse(WidgetStorage.isRefreshing(context, oslo.getId()));
        assertEquals(View.GONE, view(id, R.id.iv_refresh_widget_animation).getVisibility());
        assertEquals(View.VISIBLE, view(id, R.id.iv_refresh_widget).getVisibility());
        assertEquals(Math.round(weather(oslo).getCurrently().getTemperature()) + "°C", text(id, R.id.tv_widget_temperature));
        assertEquals(5, list(WidgetHourlyService.class, id).getCount());
    }

    @Test
    public void failedRefreshKeepsTheWeatherAndNoNetworkStartsNone() throws Exception {
        Address hanoi = addPlace("Hanoi", 21.03, 105.85, true);
        int id = widgets.createWidget(WeatherWidgetProvider.class, R.layout.widget_weather);
        String shown = text(id, R.id.tv_widget_temperature);
        long updated = weather(hanoi).getUpdated();
        // From here on the server fails requests matching "forecast", so the refresh load fails.
        standIn.failOn("forecast");

        click(id, R.id.iv_refresh_widget);
        runDataService();

        assertFalse(WidgetStorage.isRefreshing(context, hanoi.getId()));
        assertEquals(View.GONE, view(id, R.id.iv_refresh_widget_animation).getVisibility());
        // A failed load leaves both the shown temperature and the stored updated time unchanged.
        assertEquals(shown, text(id, R.id.tv_widget_temperature));
        assertEquals(updated, weather(hanoi).getUpdated());

        // With no active network the tap ends at once: no spinner shows, no refreshing flag is
        // set, and no WidgetDataService appears among the started services.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        click(id, R.id.iv_refresh_widget);
        assertEquals(View.GONE, view(id, R.id.iv_refresh_widget_animation).getVisibility());
        assertFalse(WidgetStorage.isRefreshing(context, hanoi.getId()));
        Intent started;
        while ((started = shadowOf(context).getNextStartedService()) != null) {
            assertNotEquals(WidgetDataService.class.getName(), started.getComponent().getClassName());
        }
    }

    @Test
    public void aListRowTapTurnsThatListToItsNextPage() throws Exception {
        Address hanoi = addPlace("Hanoi", 21.03, 105.85, true);
        WeatherEntity weather = weather(hanoi);
        int id = widgets.createWidget(WeatherWidgetProvider.class, R.layout.widget_weather);
        RemoteViewsService.RemoteViewsFactory hourly = list(WidgetHourlyService.class, id);
        RemoteViewsService.RemoteViewsFactory daily = list(WidgetDailyService.class, id);
        String firstDay = row(daily, 0, R.id.tv_item_time);

        // A row's tap sends the list's template intent, which the provider set on the list.
        WeatherWidgetProvider provider = (WeatherWidgetProvider) widgets.getAppWidgetProviderFor(id);
        // Sends the hourly list's next-page broadcast directly. The factories are then told the
        // data changed, as a host would, before their rows are read.
        provider.createBroadcastIntent(context, id, "com.storevn.weather.pro.WIDGET_HOURLY_NEXT").send();
        shadowOf(Looper.getMainLooper()).idle();
        hourly.onDataSetChanged();
        daily.onDataSetChanged();

        // Hourly pages hold five rows, so the next page starts at data index 5. The daily list is
        // not moved and keeps its first day.
        assertEquals(Math.round(weather.getHourly().getData().get(5).getTemperature()) + "°C", row(hourly, 0, R.id.tv_item_temperature));
        assertEquals(firstDay, row(daily, 0, R.id.tv_item_time));
    }

    @Test
    public void dateAndTimeTapsOpenCalendarAlarmOrTheAppOnThePlace() throws Exception {
        Address hanoi = addPlace("Hanoi", 21.03, 105.85, true);
        int id = widgets.createWidget(WeatherWidgetProvider.class, R.layout.widget_weather);
        // Clears activities started while the widget was created, so each getNextStartedActivity
        // below returns the intent of a tap.
        shadowOf(context).clearNextStartedActivities();

        click(id, R.id.tv_widget_date);
        Intent calendar = shadowOf(context).getNextStartedActivity();
        // The calendar is opened through a selector intent carrying CATEGORY_APP_CALENDAR.
        assertTrue(calendar.getSelector().hasCategory(Intent.CATEGORY_APP_CALENDAR));
        click(id, R.id.tv_widget_hour);
        assertEquals(AlarmClock.ACTION_SHOW_ALARMS, shadowOf(context).getNextStartedActivity().getAction());

        // With both settings off, the date and hour taps open MainActivity instead. The date tap
        // passes the place's id in "address_id".
        WidgetSettings.setOpenCalendarEnabled(context, false);
        WidgetSettings.setOpenAlarmEnabled(context, false);
        click(id, R.id.tv_widget_date);
        Intent app = shadowOf(context).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), app.getComponent().getClassName());
        assertEquals(hanoi.getId(), app.getLongExtra("address_id", 0));
        click(id, R.id.tv_widget_hour);
        assertEquals(MainActivity.class.getName(), shadowOf(context).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void settingsIconOpensWidgetSettingsAndPowerSaveWarningToasts() throws Exception {
        addPlace("Hanoi", 21.03, 105.85, true);
        int id = widgets.createWidget(WeatherWidgetProvider.class, R.layout.widget_weather);
        // The warning icon stays hidden while power save mode is off.
        assertEquals(View.GONE, view(id, R.id.iv_widget_warning).getVisibility());
        shadowOf(context).clearNextStartedActivities();

        click(id, R.id.iv_widget_setting);
        Intent settings = shadowOf(context).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), settings.getComponent().getClassName());
        assertTrue(settings.hasExtra("OPEN_WIDGET_SETTINGS"));

        // The widgets are redrawn after power save is turned on, so the warning icon reflects it
        // before it is checked.
        shadowOf((PowerManager) context.getSystemService(Context.POWER_SERVICE)).setIsPowerSaveMode(true);
        WidgetServiceController.updateWidgets(context);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, view(id, R.id.iv_widget_warning).getVisibility());
        click(id, R.id.iv_widget_warning);
        // The toast's text is read from the android.R.id.message TextView in its view.
        TextView toast = ShadowToast.getLatestToast().getView().findViewById(android.R.id.message);
        assertEquals(context.getString(R.string.msg_power_save_mode_is_active), toast.getText().toString());
    }

    @Test
    public void widgetServiceRunsWhileAWidgetExistsAndKeepsTheTimeCurrent() throws Exception {
        addPlace("Hanoi", 21.03, 105.85, true);
        int id = widgets.createWidget(WeatherWidgetProvider.class, R.layout.widget_weather);
        // Creating the widget only records the WidgetService start, so the test builds and starts
        // the service itself.
        assertEquals(WidgetService.class.getName(), shadowOf(context).getNextStartedService().getComponent().getClassName());

        ServiceController<WidgetService> service = Robolectric.buildService(WidgetService.class).create().startCommand(0, 1);
        assertTrue(text(id, R.id.tv_widget_hour).matches("\\d\\d:\\d\\d"));
        // The minute tick redraws the time as it is now, in the format set now.
        SettingsPreferences.setTimeFormat(context, "12h");
        // The redraw on ACTION_TIME_TICK comes from the running WidgetService, built above.
        context.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(text(id, R.id.tv_widget_hour).matches("\\d\\d:\\d\\d [AP]M"));

        // Other screens redraw the widgets through the controller, e.g. after a settings change.
        SettingsPreferences.setTimeFormat(context, "24h");
        WidgetServiceController.updateWidgets(context);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(text(id, R.id.tv_widget_hour).matches("\\d\\d:\\d\\d"));
        service.destroy();
    }

    @Test
    public void removingTheLastWidgetStopsTheWidgetService() {
        // Reports WidgetService as running through the ActivityManager shadow, so the delete
        // handler finds a service to stop. No widget was created, so deleting id 7 leaves none.
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(context, WidgetService.class);
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));

        Intent deleted = new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED).setClass(context, WeatherWidgetProvider.class);
        deleted.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 7);
        context.sendBroadcast(deleted);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(WidgetService.class.getName(), shadowOf(context).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void resizingBelowTheStandardHeightHidesTheDailyList() throws Exception {
        addPlace("Hanoi", 21.03, 105.85, true);
        int id = widgets.createWidget(WeatherWidgetProvider.class, R.layout.widget_weather);
        assertEquals(View.VISIBLE, view(id, R.id.widget_daily_list).getVisibility());

        // A height of 300, below 468, hides the daily list; 468 itself shows it again, so only
        // heights under 468 hide it.
        for (int height : new int[]{300, 468}) {
            Bundle options = new Bundle();
            options.putInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT, height);
            Intent changed = new Intent(AppWidgetManager.ACTION_APPWIDGET_OPTIONS_CHANGED).setClass(context, WeatherWidgetProvider.class);
            changed.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id).putExtra(AppWidgetManager.EXTRA_APPWIDGET_OPTIONS, options);
            context.sendBroadcast(changed);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(height < 468 ? View.GONE : View.VISIBLE, view(id, R.id.widget_daily_list).getVisibility());
        }
    }
}
