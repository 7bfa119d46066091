/*
 * Base class for the app's home-screen weather widget providers, which lets subclasses supply the
 * layout, row count and per-widget drawing while it handles the shared widget lifecycle. Each
 * lifecycle callback starts or stops WidgetService so that it runs only while at least one widget
 * exists. Resize events store the host's maximum height per row count in preferences, and the
 * canShow*Layout checks read those values back later. Click targets are PendingIntents that
 * broadcast back to the concrete provider class, carrying an action extra and the widget id, and
 * onReceive dispatches them. onUpdate loads timeFormat before calling updateWidget for each id, so
 * subclasses see the current setting.
 */
package com.studio.weather.appwidgets.provider;

import android.annotation.TargetApi;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.content.ContextCompat;

import common.utils.AppUtils;
import common.utils.LogUtils2;
import common.utils.PrefUtils;

import com.blankj.utilcode.util.ToastUtils;
import com.storevn.weather.pro.R;
import com.studio.weather.appwidgets.WidgetNavigator;
import com.studio.weather.appwidgets.items.WidgetDailyService;
import com.studio.weather.appwidgets.items.WidgetHourlyService;
import com.studio.weather.core.AppDataManager;
import com.studio.weather.settings.SettingsPreferences;
import com.studio.weather.data.models.Address;
import com.studio.weather.data.models.weather.WeatherEntity;
import com.studio.weather.utils.TimeZoneFormatter;
import com.studio.weather.utils.WeatherUtils;
import com.studio.weather.utils.setup.AppSetupHelper;
import com.studio.weather.services.WidgetDataService;
import com.studio.weather.services.WidgetService;
import com.studio.weather.ui.custom.BlurBitmap;
import com.studio.weather.ui.main.MainActivity;

import java.util.Calendar;
import java.util.TimeZone;

abstract public class BaseWidgetProvider extends AppWidgetProvider {

    /**
     * Chooses the clock pattern: exactly "12h" gives "hh:mm a", and any other value gives "HH:mm".
     * loadPreferences overwrites it in onUpdate, so the default applies only before the first
     * update or when that read fails.
     */
    protected String timeFormat = "12h";

    /**
     * Created lazily from the repository by whichever of onReceive or onUpdate runs first, then
     * reused for next and previous navigation.
     */
    protected WidgetNavigator widgetNavigator;
    /**
     * Set in onUpdate to the number of stored addresses before any updateWidget call, so
     * subclasses can read it while drawing.
     */
    protected int addressCount = 0;


    /**
     * Keeps the service state matching widget existence: it starts the service when widgets exist
     * and it is stopped, and stops it when none exist and it runs. The two conditions exclude each
     * other, so at most one branch acts per call, and a null context does nothing.
     */
    public static void toggleWidgetService(Context context) {
        if (context != null) {
            if (WidgetServiceController.hasAnyWidget(context) && !AppUtils.isServiceRunning(context, WidgetService.class)) {
                WidgetService.start(context);
            }
            if (!WidgetServiceController.hasAnyWidget(context) && AppUtils.isServiceRunning(context, WidgetService.class)) {
                WidgetService.stop(context);
            }
        }
    }

    /**
     * Builds a left-to-right two-colour gradient from colour resources. setBackgroundBlur passes
     * the same colour for both ends, which gives a flat fill.
     */
    private GradientDrawable createGradient(Context c, int startRes, int endRes) {
        return new GradientDrawable(
                GradientDrawable.Orientation.LEFT_RIGHT,
                new int[]{
                        ContextCompat.getColor(c, startRes),
                        ContextCompat.getColor(c, endRes)});
    }


    /**
     * Returns the layout resource that subclasses inflate for their widget.
     */
    abstract public int getLayoutId(Context context);

    /**
     * Called once for each widget id in onUpdate, after preferences and addressCount have been
     * loaded.
     */
    abstract public void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId);

    /**
     * Selects the preference key and height thresholds used below. A value outside 1 to 4 makes
     * every canShow*Layout return false, and onAppWidgetOptionsChanged then stores nothing.
     */
    abstract public int getRowCount();


    /**
     * Placeholder shown when there is no weather to draw: the current date and time, with a tap
     * that opens MainActivity.
     */
    protected RemoteViews createEmptyViews(Context context, int appWidgetId) {
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.view_widget_empty);
        // The pattern puts the weekday on its own line above the month, day and year.
        remoteViews.setTextViewText(R.id.tv_day_widget_empty, AppUtils.formatTime(System.currentTimeMillis(), "EEEE,\nMMMM dd yyyy"));
        if (timeFormat.equals("12h")) {
            remoteViews.setTextViewText(R.id.tv_time_widget_empty, AppUtils.formatTime(System.currentTimeMillis(), "hh:mm a"));
        } else {
            remoteViews.setTextViewText(R.id.tv_time_widget_empty, AppUtils.formatTime(System.currentTimeMillis(), "HH:mm"));
        }
        Intent intent = new Intent(context, MainActivity.class);
        // The action is set to the widget id so that each widget's activity PendingIntent is
        // distinct. All of them use request code 0, and extras alone do not make intents differ,
        // so without a unique action FLAG_UPDATE_CURRENT would make every widget share one intent.
        intent.setAction(String.valueOf(appWidgetId));
        intent.putExtra("appWidgetId", appWidgetId);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);

        remoteViews.setOnClickPendingIntent(R.id.rl_widget_empty, PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        return remoteViews;
    }

    /**
     * Transparent-style placeholder shown when no location is found. It shows the device-time-zone
     * date and the clock, wires date and time taps like a normal widget, and applies the user's
     * background opacity.
     */
    protected RemoteViews createTransparentEmptyViews(Context context, int appWidgetId) {
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.view_widget_transparent_empty);

        remoteViews.setTextViewText(R.id.lbl_location_not_found, context.getString(R.string.lbl_location_not_found));

        // Uses the device default zone ID, because no address time zone is known here.
        remoteViews.setTextViewText(R.id.tv_widget_date, TimeZoneFormatter.formatDate(context, TimeZone.getDefault().getID()));

        if (timeFormat.equals("12h")) {
            remoteViews.setTextViewText(R.id.tv_widget_hour, AppUtils.formatTime(System.currentTimeMillis(), "hh:mm a"));
        } else {
            remoteViews.setTextViewText(R.id.tv_widget_hour, AppUtils.formatTime(System.currentTimeMillis(), "HH:mm"));
        }

        bindCalendarAndAlarmClicks(context, remoteViews, appWidgetId);

        setBackgroundBlur(context, remoteViews, appWidgetId, WidgetSettings.getBackgroundAlpha(context));

        Intent intent = new Intent(context, MainActivity.class);
        intent.setAction(String.valueOf(appWidgetId));
        intent.putExtra("appWidgetId", appWidgetId);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        remoteViews.setOnClickPendingIntent(R.id.rl_widget, PendingIntent.getActivity(context, PendingIntent.FLAG_UPDATE_CURRENT, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        return remoteViews;
    }


    /**
     * Returns the address's UTC offset in milliseconds. It starts from the stored offset in hours:
     * for example, 7 becomes 7 * 3600000 = 25,200,000. While the relevant zone is in daylight
     * time, the result becomes raw offset plus DST savings: a zone at -18,000,000 with 3,600,000
     * savings gives -14,400,000. Outside daylight time the stored offset is returned unchanged,
     * and any exception, such as a null argument, yields 0.
     */
    protected int getTimezoneOffset(Address address, WeatherEntity weather) {
        try {
            int offset = (int) (weather.getOffset() * 60 * 60 * 1000);

            // While daylight saving time is active, the device or address time zone overrides the stored offset
            if (address.getIsCurrentAddress()) {
                // The current-location address follows the device time zone, because the user is
                // physically there.
                int rawOffset = TimeZone.getDefault().getRawOffset();
                if (TimeZone.getDefault().inDaylightTime(Calendar.getInstance().getTime())) {
                    int dstOffset = rawOffset + TimeZone.getDefault().getDSTSavings();
                    if (offset != dstOffset)
                        offset = dstOffset;
                }
            } else {
                // Other addresses use the zone ID stored with their weather. Per Java's TimeZone
                // contract, an unrecognised ID resolves to GMT, which has no daylight time, so the
                // stored offset is kept.
                TimeZone timeZone = TimeZone.getTimeZone(weather.getTimezone());
                int rawOffset = timeZone.getRawOffset();
                if (timeZone.inDaylightTime(Calendar.getInstance().getTime())) {
                    int dstOffset = rawOffset + timeZone.getDSTSavings();
                    if (offset != dstOffset)
                        offset = dstOffset;
                }
            }

            return offset;
        } catch (Exception e) {
            LogUtils2.error(e);
        }
        return 0;
    }

    /**
     * Wires taps on the date to the calendar action and taps on the clock to the alarm action.
     * onReceive decides whether these open the external app or MainActivity.
     */
    private void bindCalendarAndAlarmClicks(Context context, RemoteViews remoteViews, int appWidgetId) {
        PendingIntent calendarBroadcastPI = createBroadcastIntent(context, appWidgetId, "WIDGET_OPEN_CALENDAR");
        PendingIntent alarmBroadcastPI = createBroadcastIntent(context, appWidgetId, "WIDGET_OPEN_ALARM");

        remoteViews.setOnClickPendingIntent(R.id.tv_widget_date, calendarBroadcastPI);

        remoteViews.setOnClickPendingIntent(R.id.tv_widget_hour, alarmBroadcastPI);

    }

    /**
     * Makes an explicit broadcast to getClass(), so the concrete subclass's onReceive gets the
     * tap. The logical action travels in the WIDGET_ACTION extra, and onReceive reads it from
     * there, not from getAction.
     */
    protected PendingIntent createBroadcastIntent(Context context, int appWidgetId, String action) {
        Intent intent = new Intent(context, getClass());
        intent.setFlags(Intent.FLAG_RECEIVER_FOREGROUND);
        intent.putExtra("appWidgetId", appWidgetId);
        intent.putExtra("com.storevn.weather.pro.WIDGET_ACTION", action);
        // Appending the widget id makes each pair of action and widget a separate PendingIntent,
        // because the request code is always 0. For example, "WIDGET_OPEN_ALARM" for widget 12
        // becomes "WIDGET_OPEN_ALARM12".
        intent.setAction(action + appWidgetId);

        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * Opens MainActivity on the address assigned to this widget, as the fallback when calendar or
     * alarm opening is turned off. The activity is started directly from the receiver's context,
     * which is why NEW_TASK is set. Failures are printed and otherwise ignored.
     */
    private void openMainActivity(Context context, int appWidgetId) {
        try {
            long addressId = WidgetStorage.getAddressId(context, appWidgetId);

            Intent intent = new Intent(context, MainActivity.class);
            intent.setAction(String.valueOf(appWidgetId));
            intent.putExtra("address_id", addressId);
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Attaches every interactive control of a full widget. The navigation, refresh, warning and
     * list-item taps go through createBroadcastIntent. The background opens MainActivity for the
     * address, the settings icon opens widget settings, and the settings and warning icons are
     * shown or hidden from current state.
     */
    protected void bindClickIntents(Context context, RemoteViews remoteViews, int appWidgetId, Address address) {
        PendingIntent nextBroadcastPI = createBroadcastIntent(context, appWidgetId, "com.storevn.weather.pro.WIDGET_NEXT");

        PendingIntent prevBroadcastPI = createBroadcastIntent(context, appWidgetId, "com.storevn.weather.pro.WIDGET_PREVIOUS");

        PendingIntent refreshBroadcastPI = createBroadcastIntent(context, appWidgetId, "com.storevn.weather.pro.WIDGET_REFRESH");

        PendingIntent animationRefreshPI = createBroadcastIntent(context, appWidgetId, "Fake Refresh");

        PendingIntent powerWarningPI = createBroadcastIntent(context, appWidgetId, "WIDGET_POWER_SAVE_MODE_WARNING");

        remoteViews.setOnClickPendingIntent(R.id.iv_next_widget, nextBroadcastPI);

        remoteViews.setOnClickPendingIntent(R.id.iv_previous_widget, prevBroadcastPI);

        remoteViews.setOnClickPendingIntent(R.id.iv_refresh_widget, refreshBroadcastPI);

        remoteViews.setOnClickPendingIntent(R.id.iv_refresh_widget_animation, animationRefreshPI);

        remoteViews.setOnClickPendingIntent(R.id.iv_widget_warning, powerWarningPI);

        // The list rows use these broadcasts as templates, so a tap on a daily or hourly row
        // reaches onReceive as the matching NEXT action for this widget.
        remoteViews.setPendingIntentTemplate(R.id.widget_daily_list, createBroadcastIntent(context, appWidgetId, "com.storevn.weather.pro.WIDGET_DAILY_NEXT"));

        remoteViews.setPendingIntentTemplate(R.id.widget_hourly_list, createBroadcastIntent(context, appWidgetId, "com.storevn.weather.pro.WIDGET_HOURLY_NEXT"));

        bindCalendarAndAlarmClicks(context, remoteViews, appWidgetId);

        Intent openAddressIntent = new Intent(context, MainActivity.class);
        openAddressIntent.setAction(String.valueOf(appWidgetId));
        // A null address sends an empty name, so MainActivity always receives the extra.
        openAddressIntent.putExtra("address_name", address == null ? "" : address.getFormattedAddress());
        openAddressIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        remoteViews.setOnClickPendingIntent(R.id.iv_background_widget, PendingIntent.getActivity(context, 0, openAddressIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));

        Intent intentOpenSettings = new Intent(context, MainActivity.class);
        intentOpenSettings.putExtra("OPEN_WIDGET_SETTINGS", "OPEN_WIDGET_SETTINGS");
        intentOpenSettings.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // This intent has no per-widget action, so every widget shares the same settings
        // PendingIntent.
        remoteViews.setOnClickPendingIntent(R.id.iv_widget_setting, PendingIntent.getActivity(context, PendingIntent.FLAG_UPDATE_CURRENT, intentOpenSettings, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));


        if (WidgetSettings.isSettingsButtonVisible(context)) {
            remoteViews.setViewVisibility(R.id.iv_widget_setting, View.VISIBLE);
        } else {
            remoteViews.setViewVisibility(R.id.iv_widget_setting, View.GONE);
        }

        // The warning icon appears only in power-save mode. Its tap sends
        // WIDGET_POWER_SAVE_MODE_WARNING, which shows a toast.
        if (WeatherUtils.isPowerSaveMode(context)) {
            remoteViews.setViewVisibility(R.id.iv_widget_warning, View.VISIBLE);
        } else {
            remoteViews.setViewVisibility(R.id.iv_widget_warning, View.GONE);
        }

    }


    /**
     * Checks whether the last stored maximum height, in dp, reaches the smallest layout tier for
     * this row count. A missing value reads as 1 and fails every threshold. For one and two rows,
     * a device model starting with "SM-G950F" passes regardless of height. Example: a two-row
     * widget stored at 210 passes here (210 >= 198) but fails the standard check (210 < 224).
     */
    protected boolean canShowCompactLayout(Context context) {
        final String model = Build.MODEL;

        boolean ret = false;

        if (getRowCount() == 1) {
            ret = PrefUtils.getInt(context, "APPWIDGET_MAX_HEIGHT_ONE_ROW", 1) >= 89 || model.startsWith("SM-G950F");
        } else if (getRowCount() == 2) {
            ret = PrefUtils.getInt(context, "APPWIDGET_MAX_HEIGHT_TWO_ROW", 1) >= 198 || model.startsWith("SM-G950F");
        } else if (getRowCount() == 3) {
            ret = PrefUtils.getInt(context, "APPWIDGET_MAX_HEIGHT_THREE_ROW", 1) >= 308;
        } else if (getRowCount() == 4) {
            ret = PrefUtils.getInt(context, "APPWIDGET_MAX_HEIGHT_FOUR_ROW", 1) >= 417;
        }

        return ret;
    }

    /**
     * Middle tier. These thresholds are the same ones onAppWidgetOptionsChanged uses to set the
     * expanded-layout flag, so the flag and this check agree for the same stored height.
     */
    protected boolean canShowStandardLayout(Context context) {
        boolean ret = false;

        if (getRowCount() == 1) {
            ret = PrefUtils.getInt(context, "APPWIDGET_MAX_HEIGHT_ONE_ROW", 1) >= 100;
        } else if (getRowCount() == 2) {
            ret = PrefUtils.getInt(context, "APPWIDGET_MAX_HEIGHT_TWO_ROW", 1) >= 224;
        } else if (getRowCount() == 3) {
            ret = PrefUtils.getInt(context, "APPWIDGET_MAX_HEIGHT_THREE_ROW", 1) >= 345;
        } else if (getRowCount() == 4) {
            ret = PrefUtils.getInt(context, "APPWIDGET_MAX_HEIGHT_FOUR_ROW", 1) >= 468;
        }

        return ret;
    }


    /**
     * Largest tier, with the highest thresholds. A height that passes here also passes the
     * standard and compact checks for the same row count.
     */
    protected boolean canShowLargeLayout(Context context) {
        boolean ret = false;

        if (getRowCount() == 1) {
            ret = PrefUtils.getInt(context, "APPWIDGET_MAX_HEIGHT_ONE_ROW", 1) >= 125;
        } else if (getRowCount() == 2) {
            ret = PrefUtils.getInt(context, "APPWIDGET_MAX_HEIGHT_TWO_ROW", 1) >= 270;
        } else if (getRowCount() == 3) {
            ret = PrefUtils.getInt(context, "APPWIDGET_MAX_HEIGHT_THREE_ROW", 1) >= 415;
        } else if (getRowCount() == 4) {
            ret = PrefUtils.getInt(context, "APPWIDGET_MAX_HEIGHT_FOUR_ROW", 1) >= 560;
        }

        return ret;
    }

    /**
     * Pushes one RemoteViews either to the given ids or, when the ids are null, to every instance
     * of this provider class.
     */
    protected void pushViews(Context context, int[] appWidgetIds, RemoteViews remoteViews) {
        AppWidgetManager gm = AppWidgetManager.getInstance(context);
        if (appWidgetIds != null) {
            gm.updateAppWidget(appWidgetIds, remoteViews);
        } else {
            ComponentName thisWidgetComponentName = new ComponentName(context, getClass());
            gm.updateAppWidget(thisWidgetComponentName, remoteViews);
        }
    }


    /**
     * Refreshes timeFormat from settings. On an exception the previous value stays.
     */
    private void loadPreferences(Context context) {
        try {
            timeFormat = SettingsPreferences.getTimeFormat(context);
            SettingsPreferences.getTemperatureUnit(context);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * The host reports a new size. The maximum height is stored under a key chosen only by row
     * count, so all widgets with the same row count share it. The expanded-layout flag is also set
     * without a widget id. Example: a one-row widget resized to 110 dp stores 110 and sets
     * expanded to true, because 110 >= 100.
     */
    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);

        AppSetupHelper.setup(context);

        // The unboxing cast assumes the host always supplies this option as an Integer.
        int maxHeight = (Integer) newOptions.get(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT);
        if (getRowCount() == 1) {
            PrefUtils.putInt(context, "APPWIDGET_MAX_HEIGHT_ONE_ROW", maxHeight);

            if (maxHeight >= 100) {
                WidgetStorage.setExpandedLayout(context, true);
            } else {
                WidgetStorage.setExpandedLayout(context, false);
            }
        } else if (getRowCount() == 2) {
            PrefUtils.putInt(context, "APPWIDGET_MAX_HEIGHT_TWO_ROW", maxHeight);
            if (maxHeight >= 224) {
                WidgetStorage.setExpandedLayout(context, true);
            } else {

                WidgetStorage.setExpandedLayout(context, false);
            }
        } else if (getRowCount() == 3) {
            PrefUtils.putInt(context, "APPWIDGET_MAX_HEIGHT_THREE_ROW", maxHeight);
            if (maxHeight >= 345) {
                WidgetStorage.setExpandedLayout(context, true);
            } else {

                WidgetStorage.setExpandedLayout(context, false);
            }
        } else if (getRowCount() == 4) {
            PrefUtils.putInt(context, "APPWIDGET_MAX_HEIGHT_FOUR_ROW", maxHeight);
            if (maxHeight >= 468) {
                WidgetStorage.setExpandedLayout(context, true);
            } else {

                WidgetStorage.setExpandedLayout(context, false);
            }
        }

        // Redraws the widgets so the new height and expanded flag take effect right away.
        WidgetServiceController.updateWidgets(context);

        LogUtils2.debug("\n---------------\nRow: " + getRowCount() + "\nmaxHeight: " + maxHeight + "\n---------------");
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        // When the last widget is removed, hasAnyWidget turns false and the toggle stops the
        // service.
        super.onDeleted(context, appWidgetIds);
        // toggle service
        toggleWidgetService(context);
    }

    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
        // toggle service
        toggleWidgetService(context);
    }

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
        // toggle service
        toggleWidgetService(context);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // super dispatches the standard widget broadcasts to onUpdate, onDeleted and the other
        // callbacks. Every broadcast, custom or not, then re-checks the service state.
        super.onReceive(context, intent);
        // toggle service
        toggleWidgetService(context);
        if (intent != null) {
            if (intent.getExtras() != null) {
                Bundle bundle = intent.getExtras();
                // Only broadcasts carrying the WIDGET_ACTION extra go further. System broadcasts
                // leave the action empty and end after the service toggle.
                String action = "";
                if (bundle.containsKey("com.storevn.weather.pro.WIDGET_ACTION")) {
                    action = bundle.getString("com.storevn.weather.pro.WIDGET_ACTION", "");
                }
                int appWidgetId = -1;
                if (bundle.containsKey("appWidgetId")) {
                    appWidgetId = bundle.getInt("appWidgetId", 0);
                }
                // nếu có action
                if (!action.isEmpty()) {
                    // The receiver can run in a fresh process, so the data layer is initialised
                    // here. Without a repository no action can be served.
                    AppDataManager.getInstance().init(context);

                    if (AppDataManager.getInstance().getRepository() == null) {
                        return;
                    }

                    LogUtils2.info("[" + appWidgetId + "]: " + action);

                    if (widgetNavigator == null) {
                        widgetNavigator = new WidgetNavigator(AppDataManager.getInstance().getRepository());
                    }

                    // Each action is tested with its own if statement, and because the strings
                    // differ, at most one branch runs per broadcast.
                    if (action.equals("com.storevn.weather.pro.WIDGET_NEXT")) {
                        widgetNavigator.showNext(context, appWidgetId);
                    }

                    if (action.equals("com.storevn.weather.pro.WIDGET_PREVIOUS")) {
                        widgetNavigator.showPrevious(context, appWidgetId);
                    }

                    // Refresh first drops any existing refresh flag for the address. Only when the
                    // address exists and the network is up does it show the refresh state, set the
                    // flag again and queue the data work. Otherwise the flag stays cleared and
                    // nothing is queued.
                    if (action.equals("com.storevn.weather.pro.WIDGET_REFRESH")) {
                        long addressId = WidgetStorage.getAddressId(context, appWidgetId);
                        boolean isRefreshing = WidgetStorage.isRefreshing(context, addressId);
                        if (isRefreshing) {
                            WidgetStorage.clearRefreshing(context, addressId);
                        }

                        Address address = AppDataManager.getInstance().getRepository().getAddress(addressId);

                        if (address != null) {
                            boolean isNetworkAvailable = AppUtils.isNetworkAvailable(context);
                            if (isNetworkAvailable) {
                                showRefreshing(context, appWidgetId, addressId);
                                WidgetStorage.setRefreshing(context, appWidgetId, addressId);
                                startDataRefresh(context, addressId, appWidgetId);
                            }
                        }
                    }

                    // Records this widget id as a string in the paged set before redrawing, so the
                    // redraw knows the hourly list was tapped.
                    if (action.equals("com.storevn.weather.pro.WIDGET_HOURLY_NEXT")) {
                        WidgetStorage.hourlyPagedWidgets.add(String.valueOf(appWidgetId));
                        WidgetServiceController.refreshWidget(context, appWidgetId);
                    }
                    if (action.equals("com.storevn.weather.pro.WIDGET_DAILY_NEXT")) {
                        WidgetStorage.dailyPagedWidgets.add(String.valueOf(appWidgetId));
                        WidgetServiceController.refreshWidget(context, appWidgetId);
                    }

                    // Calendar and alarm taps open the external app only when that option is
                    // enabled, and otherwise open MainActivity for this widget's address.
                    if (action.equals("WIDGET_OPEN_CALENDAR")) {
                        if (WidgetSettings.isOpenCalendarEnabled(context)) {
                            WeatherUtils.openCalendar(context);
                        } else {
                            openMainActivity(context, appWidgetId);
                        }

                    }

                    if (action.equals("WIDGET_OPEN_ALARM")) {
                        if (WidgetSettings.isOpenAlarmEnabled(context)) {
                            WeatherUtils.openAlarm(context);
                        } else {
                            openMainActivity(context, appWidgetId);
                        }
                    }

                    if (action.equals("WIDGET_POWER_SAVE_MODE_WARNING")) {
                        ToastUtils.showLong(context.getString(R.string.msg_power_save_mode_is_active));
                    }

                }
            }

        }
    }


    /**
     * Order matters: setup and data initialisation come first, a null repository stops the update,
     * addressCount and timeFormat are loaded next, and only then is each widget drawn. The service
     * toggle runs after drawing.
     */
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        AppSetupHelper.setup(context);

        AppDataManager.getInstance().init(context);

        if (widgetNavigator == null) {
            widgetNavigator = new WidgetNavigator(AppDataManager.getInstance().getRepository());
        }

        if (AppDataManager.getInstance().getRepository() == null) {
            return;
        }

        addressCount = AppDataManager.getInstance().getRepository().getAllAddresses().size();

        loadPreferences(context);

        for (int appWidgetId : appWidgetIds) {
            updateWidget(context, appWidgetManager, appWidgetId);
        }
        // toggle service
        toggleWidgetService(context);

        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }

    /**
     * Queues background work that reloads weather for one address. The widget id goes with it, so
     * the right widget can be redrawn. Exceptions are printed and swallowed.
     */
    protected void startDataRefresh(Context context, long addressId, int appWidgetId) {
        try {
            Intent intent = new Intent(context, WidgetDataService.class);
            intent.putExtra("com.storevn.weather.pro.WIDGET_REFRESH", "com.storevn.weather.pro.WIDGET_REFRESH");
            intent.putExtra("address_id", addressId);
            intent.putExtra("appWidgetId", appWidgetId);
            WidgetDataService.enqueueWork(context, intent);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Connects the hourly and daily lists to their RemoteViewsServices, passing the widget id so
     * that each list shows that widget's data.
     */
    @TargetApi(14)
    protected void bindRemoteAdapters(Context context, RemoteViews remoteViews, int appWidgetId) {
        //hourly
        Intent intentH = new Intent(context, WidgetHourlyService.class);
        intentH.putExtra("appWidgetId", appWidgetId);
        // Extras do not count in intent equality, so encoding the whole intent, extras included,
        // as its data URI gives each widget a distinct adapter intent. Without it, the system
        // could reuse one list factory for all widgets.
        intentH.setData(Uri.parse(intentH.toUri(Intent.URI_INTENT_SCHEME)));
        // Appoint the corresponding service with the ListView
        remoteViews.setRemoteAdapter(R.id.widget_hourly_list, intentH);
        // The placeholder layout is shown while a list has no items.
        remoteViews.setEmptyView(R.id.widget_hourly_list, R.layout.view_widget_empty);

        // xử lý viewDaily
        Intent intent = new Intent(context, WidgetDailyService.class);
        intent.putExtra("appWidgetId", appWidgetId);
        intent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));
        // Appoint the corresponding service with the ListView
        remoteViews.setRemoteAdapter(R.id.widget_daily_list, intent);
        remoteViews.setEmptyView(R.id.widget_daily_list, R.layout.view_widget_empty);
    }

    /**
     * Sets the refreshing flag before the redraw, so the redrawn widget shows its refresh state.
     */
    protected void showRefreshing(Context context, int appWidgetId, long addressId) {
        WidgetStorage.setRefreshing(context, appWidgetId, addressId);
        // The whole widget is drawn again, so its content and click intents stay while the refresh
        // icons follow the flag just set.
        WidgetServiceController.refreshWidget(context, appWidgetId);
    }

    /**
     * Paints the background as a blurred flat dark fill whose opacity comes from alphaValue, which
     * is scaled from 0 to 1 into 0 to 255. For example, 0.6 gives Math.round(153.0) = 153. Only a
     * missing resource is caught, and it is logged without any bitmap being set.
     */
    protected void setBackgroundBlur(Context context, RemoteViews remoteViews, int appWidgetId, float alphaValue) {

        try {
            Drawable drawable = createGradient(context, R.color.dark, R.color.dark);

            float alpha = alphaValue * 255;
            drawable.setAlpha(Math.round(alpha));

            Bitmap bitmap = BlurBitmap.drawableToBitmap(drawable);
            Canvas canvas = new Canvas(bitmap);
            BlurBitmap blurBitmap = new BlurBitmap(bitmap);
            // The blur is drawn into a canvas over the same bitmap that is then handed to the
            // ImageView.
            blurBitmap.setRadius(50);
            blurBitmap.draw(canvas);

            remoteViews.setImageViewBitmap(R.id.iv_background_widget, bitmap);
        } catch (Resources.NotFoundException e) {
            LogUtils2.error(e);
        }
    }


}
