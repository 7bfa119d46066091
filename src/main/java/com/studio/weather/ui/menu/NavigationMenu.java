/*
 * Hosts the navigation drawer's contents. It inflates the menu layout into itself, binds its
 * switches and rows, and turns each toggle or tap into one or more of these: preference writes,
 * scheduler or service calls, dialogs, or calls on the host activity and the
 * NavigationMenuListener. Switch handlers read the stored setting before acting, because
 * refreshSwitches sets every switch from stored state and any change of checked state runs the
 * same handler as a user tap. Settings are shared through SettingsPreferences, PrefUtils and
 * WeatherNewsUtils, and kept in step with other screens through SettingChangedEvent on EventBus,
 * handled both here and in NavigationMenuPresenter. onCreate must run before any handler, and
 * onDestroy releases the binding, the subscription and the language detection.
 */
package com.studio.weather.ui.menu;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.storevn.weather.pro.R;
import com.studio.weather.AppConfig;
import com.studio.weather.appwidgets.provider.WidgetServiceController;
import com.studio.weather.base.mvp.layout.BaseLayout;
import com.studio.weather.core.events.SettingChangedEvent;
import com.studio.weather.core.events.SettingEventType;
import com.studio.weather.settings.SettingsPreferences;
import com.studio.weather.services.OngoingNotificationService;
import com.studio.weather.support.LanguageSelector;
import com.studio.weather.support.WeatherNewsUtils;
import com.studio.weather.ui.lockscreen.LockScreenManager;
import com.studio.weather.ui.main.MainActivity;
import com.studio.weather.ui.mylocation.MyLocationActivity;
import com.studio.weather.ui.settings.SettingsActivity;
import com.studio.weather.ui.widgets.AppWidgetsActivity;
import com.studio.weather.utils.RunningBackgroundHelper;
import com.studio.weather.utils.WeatherUtils;
import com.studio.weather.utils.device.MiuiHelper;
import com.studio.weather.utils.notification.NotificationScheduler;
import com.studio.weather.utils.notification.ReminderScheduler;
import com.studio.weather.utils.permission.AppLinks;
import com.studio.weather.permission.PermissionHelper;

import com.afollestad.materialdialogs.MaterialDialog;

import common.utils.PrefUtils;

import io.reactivex.disposables.Disposable;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The context is cast to MainActivity in several handlers, so this view works only inside that
 * activity.
 */
public class NavigationMenu extends BaseLayout implements NavigationMenuView {
    /**
     * Bound fields are filled by ButterKnife.bind in onCreate and set back to null by unbind in
     * onDestroy, so they can be used only between those two calls.
     */
    @BindView(R.id.switch_lock_screen)
    SwitchCompat switchLockScreen;
    @BindView(R.id.switch_daily_notification)
    SwitchCompat switchDailyNotification;
    @BindView(R.id.switch_ongoing_notification)
    SwitchCompat switchOngoingNotification;
    @BindView(R.id.switch_daily_weather_news)
    SwitchCompat switchDailyWeatherNews;
    @BindView(R.id.switch_dark_background)
    SwitchCompat switchDarkBackground;
    @BindView(R.id.tv_version_number)
    TextView tvVersionNumber;
    @BindView(R.id.ll_get_pro_version)
    View llGetProVersion;
    @BindView(R.id.iv_background)
    ImageView ivBackground;
    @BindView(R.id.ll_background_location_permission)
    LinearLayout llBackgroundLocationPermission;
    @BindView(R.id.ll_running_background_permission)
    LinearLayout llRunningBackgroundPermission;
    @BindView(R.id.ll_miui_os_permission)
    LinearLayout llMiuiOsPermission;
    /**
     * Cached from getContext() in onCreate, so it and getContext() refer to the same object
     * throughout.
     */
    private Context context;
    private Unbinder unbinder;
    /**
     * Set through setNavigationMenuListener and called without a null check by the row handlers,
     * so it must be set before the user can tap those rows.
     */
    private NavigationMenuListener listener;
    /**
     * Subscription returned by the last language detection, kept so onDestroy can dispose of it.
     */
    private Disposable languageDetection;
    /**
     * Created and attached in onCreate and detached in onDestroy; the switch handlers write
     * settings through it.
     */
    private NavigationMenuPresenter presenter;

    public NavigationMenu(Context context) {
        super(context);
        onCreate();
    }

    /**
     * Both rows are hidden first so each call sets their visibility from scratch. The
     * running-background row is then shown only when
     * RunningBackgroundHelper.hasRunningBackgroundPermission returns true, and the other row only
     * when MiuiHelper.isMiui() does.
     */
    private void updatePermissionViews() {
        llRunningBackgroundPermission.setVisibility(GONE);
        llMiuiOsPermission.setVisibility(GONE);

        if (RunningBackgroundHelper.hasRunningBackgroundPermission(context)) {
            llRunningBackgroundPermission.setVisibility(VISIBLE);
        }

        if (MiuiHelper.isMiui()) {
            llMiuiOsPermission.setVisibility(VISIBLE);
        }
    }

    private void showVersionNumber() {
        tvVersionNumber.setText("2.5.6");
    }

    /**
     * The user must pick a button, since the dialog cannot be cancelled. Either button writes the
     * setting through the presenter. Only turning the lock screen off also stops the lock screen
     * state service (inside the presenter) and refreshes the background location row.
     */
    private void showLockScreenOffDialog() {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(context);
        builder.cancelable(false);
        builder.content(context.getString(R.string.lbl_confirm_turn_off_lock_screen));

        builder.negativeText(context.getString(R.string.lbl_keep_it));
        builder.positiveText(context.getString(R.string.lbl_turn_off));

        builder.onNegative((dialog, which) ->
                presenter.setLockScreenEnabled(true));
        builder.onPositive((dialog, which) -> {
            presenter.setLockScreenEnabled(false);
            updateBackgroundLocationPermissionView();
        });

        builder.build().show();
    }

    /**
     * Shown when a notification switch is turned on while app notifications are disabled. The
     * positive button only opens the app's system settings, and the stored setting is left
     * unchanged.
     */
    private void showNotificationEnableDialog() {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(context);
        builder.content(context.getString(R.string.lbl_require_notification_enable));

        builder.negativeText(context.getString(R.string.lbl_cancel));
        builder.positiveText(context.getString(R.string.lbl_enable));

        builder.onPositive((dialog, which) ->
                PermissionHelper.getInstance().openAppSettings(context));

        builder.build().show();
    }

    /**
     * Visibility follows MainActivity.needsBackgroundLocationPermission(). Every switch handler
     * calls this after its change so the row matches the new settings.
     */
    public void updateBackgroundLocationPermissionView() {
        llBackgroundLocationPermission.setVisibility(GONE);
        if (((MainActivity) context).needsBackgroundLocationPermission()) {
            llBackgroundLocationPermission.setVisibility(VISIBLE);
        }
    }

    /**
     * Reached when the news switch is turned off while news is still enabled. The switch is first
     * set back on, and because news is still enabled, the onWeatherNewsCheckedChanged(true) call
     * this triggers does nothing except refresh the permission row.
     */
    public void showWeatherNewsOffDialog() {
        switchDailyWeatherNews.setChecked(true);

        MaterialDialog.Builder builder = new MaterialDialog.Builder(getContext());
        builder.title(R.string.lbl_daily_weather_news);
        builder.content(R.string.lbl_confirm_turn_off_weather_news);

        builder.negativeText(R.string.lbl_turn_off);
        // Only the negative button turns news off. The flag is cleared before the switch is
        // unchecked, so the handler run by setChecked(false) sees news disabled and does not open
        // this dialog again.
        builder.onNegative((dialog, which) -> {
            WeatherNewsUtils.setNewsEnabled(getContext(), false);
            switchDailyWeatherNews.setChecked(false);
            updateBackgroundLocationPermissionView();
        });

        // No handler is needed here, because the switch was already set back on above.
        builder.positiveText(R.string.lbl_keep_it);
        builder.build().show();
    }

    /**
     * Cannot be cancelled; its only button requests the overlay permission, which
     * onLockScreenCheckedChanged requires before it turns the lock screen on.
     */
    public void showOverlayPermissionDialog() {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(context);
        builder.cancelable(false);
        builder.content(R.string.lbl_overlay_permission_description);

        builder.positiveText(R.string.lbl_ok);
        builder.onPositive((dialog, which) ->
                PermissionHelper.getInstance().requestOverlayPermission(context));

        builder.build().show();
    }

    /**
     * The null check lets this be called after onDestroy has unbound the views.
     */
    public void resetWeatherNewsSwitch() {
        if (switchDailyWeatherNews != null) {
            switchDailyWeatherNews.setChecked(false);
        }
    }

    @OnClick(R.id.ll_languages)
    void onChangeLanguages() {
        LanguageSelector languageSelector = new LanguageSelector();
        // The returned Disposable is kept for onDestroy; the drawer closes right away without
        // waiting for detection to finish.
        languageDetection = languageSelector.detectCountry(context);
        listener.closeDrawer();
    }

    @Override
    @SuppressLint("InflateParams")
    public void onCreate() {
        context = getContext();
        // Inflated with no parent and then added, so layout parameters declared on the layout's
        // root are not applied.
        View view = LayoutInflater.from(context).inflate(R.layout.view_navigation_menu, null);
        addView(view);
        // Binding must come before every call below, since they all touch bound views; the
        // returned Unbinder is released in onDestroy.
        unbinder = ButterKnife.bind(this, view);

        // Lets lock screen and ongoing notification changes made elsewhere refresh the switches;
        // onDestroy unregisters.
        EventBus.getDefault().register(this);

        // The presenter is attached before refreshSwitches because setting a switch's checked
        // state runs its handler, which can call into the presenter.
        presenter = new NavigationMenuPresenter(getContext());
        presenter.attachView(this);

        showVersionNumber();
        refreshSwitches();
        updatePermissionViews();

        updateBackgroundLocationPermissionView();

        // The upgrade row is shown only when this build is not the pro one and the pro package is
        // not installed; otherwise it is hidden.
        if (!AppConfig.isPro &&
                !WeatherUtils.isAppInstalled(getContext(), "com.storevn.weather.pro.pro")) {
            llGetProVersion.setVisibility(VISIBLE);
        } else {
            llGetProVersion.setVisibility(GONE);
        }
    }

    /**
     * Turning on needs app notifications enabled. Without them, only the settings dialog appears
     * and nothing is stored or scheduled.
     */
    @OnCheckedChanged(R.id.switch_daily_notification)
    void onDailyNotificationCheckedChanged(boolean isChecked) {
        if (isChecked) {
            if (PermissionHelper.getInstance().areNotificationsEnabled(context)) {
                // Read before the presenter writes true. That way the background permission prompt
                // appears only on a real off-to-on change, not when refreshSwitches re-checks a
                // switch that is already enabled; reminders are scheduled either way.
                boolean wasEnabled = SettingsPreferences.isDailyNotificationEnabled(context);
                presenter.setDailyNotificationEnabled(true);

                if (!wasEnabled) {
                    ((MainActivity) context).showBackgroundPermissionPrompt();
                }

                ReminderScheduler.scheduleReminders(context);
            } else {
                showNotificationEnableDialog();
            }
        } else {
            // Turning off stores the choice and cancels any scheduled reminders.
            presenter.setDailyNotificationEnabled(false);
            ReminderScheduler.cancelReminders(getContext());
        }

        updateBackgroundLocationPermissionView();
    }

    /**
     * Writes the same key that refreshSwitches reads and posts DARK_BACKGROUND_ENABLE, which this
     * view's and the presenter's subscribers both ignore. It then swaps the menu background image
     * between bg_dark and bg_settings.
     */
    @OnCheckedChanged(R.id.switch_dark_background)
    void onDarkBackgroundCheckedChanged(boolean isChecked) {
        if (isChecked) {
            PrefUtils.putBoolean(getContext(), ".DARK_BACKGROUND_ENABLE", true);
            EventBus.getDefault().post(new SettingChangedEvent(SettingEventType.DARK_BACKGROUND_ENABLE));
            WeatherUtils.loadBackground(context, R.drawable.bg_dark, ivBackground);
        } else {
            PrefUtils.putBoolean(getContext(), ".DARK_BACKGROUND_ENABLE", false);
            EventBus.getDefault().post(new SettingChangedEvent(SettingEventType.DARK_BACKGROUND_ENABLE));
            WeatherUtils.loadBackground(context, R.drawable.bg_settings, ivBackground);
        }

        // Widgets are refreshed for either choice, while the ongoing notification service is
        // restarted only when that switch is on.
        WidgetServiceController.updateWidgets(getContext());

        if (switchOngoingNotification.isChecked()) {
            OngoingNotificationService.start(context);
        }
    }

    @OnClick(R.id.ll_feedback_setting_menu)
    void onFeedback() {
        AppLinks.sendFeedback(getContext());
        listener.closeDrawer();
    }

    @OnClick(R.id.ll_get_pro_version)
    void onGetProVersion() {
        AppLinks.openProVersionPage(context);
    }

    /**
     * Follows the same steps as the daily notification handler: wasEnabled is read before the
     * write so the prompt shows only on a real change, and scheduling uses the application
     * context.
     */
    @OnCheckedChanged(R.id.switch_ongoing_notification)
    void onGoingNotificationCheckedChanged(boolean isChecked) {
        if (isChecked) {
            if (PermissionHelper.getInstance().areNotificationsEnabled(context)) {
                boolean wasEnabled = SettingsPreferences.isOngoingNotificationEnabled(context);
                presenter.setOngoingNotificationEnabled(true);

                if (!wasEnabled) {
                    ((MainActivity) context).showBackgroundPermissionPrompt();
                }

                NotificationScheduler.schedule(context.getApplicationContext());
            } else {
                showNotificationEnableDialog();
            }
        } else {
            presenter.setOngoingNotificationEnabled(false);
            NotificationScheduler.cancel(getContext());
        }

        updateBackgroundLocationPermissionView();
    }

    @OnClick(R.id.ll_home_setting_menu)
    void onHome() {
        listener.scrollToFirstAddress();
    }

    @OnCheckedChanged(R.id.switch_lock_screen)
    void onLockScreenCheckedChanged(boolean isChecked) {
        // Each branch acts only when the stored value differs from the switch, so refreshSwitches
        // syncing the switch does nothing here. Turning on needs the overlay permission: with it,
        // the setting is written and the lock screen manager started; without it, only the
        // permission dialog is shown.
        if (isChecked) {
            // enable lock screen
            if (!SettingsPreferences.isLockScreenEnabled(context)) {
                if (PermissionHelper.getInstance().canDrawOverlays(context)) {
                    presenter.setLockScreenEnabled(true);
                    LockScreenManager.start(context.getApplicationContext());
                } else {
                    showOverlayPermissionDialog();
                }
            }
        } else {
            // Turning off goes through the confirm dialog, and only the dialog's buttons change
            // the stored setting.
            if (SettingsPreferences.isLockScreenEnabled(context)) {
                showLockScreenOffDialog();
            }
        }

        updateBackgroundLocationPermissionView();
    }

    /**
     * Handles lock screen and ongoing notification changes posted elsewhere. Daily notification
     * changes are handled by the presenter, and other event types are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEventSettings(SettingChangedEvent e) {
        if (e.type == SettingEventType.LOCK_SCREEN_ENABLE ||
                e.type == SettingEventType.ONGOING_NOTIFICATION_ENABLE) {
            refreshSwitches();
        }
    }

    @OnClick(R.id.ll_more_setting_menu)
    void onMoreApps() {
        AppLinks.openMoreApps(getContext());
        listener.closeDrawer();
    }

    @OnClick(R.id.ll_edit_my_location_setting_menu)
    void onMyLocation() {
        // Without location permission, the listener is asked to request the current location
        // instead of opening the screen; the drawer closes in both cases.
        if (PermissionHelper.getInstance().hasLocationPermission(context)) {
            context.startActivity(new Intent(context, MyLocationActivity.class));
        } else {
            listener.requestCurrentLocation();
        }
        listener.closeDrawer();
    }

    @OnClick(R.id.ll_rate_setting_menu)
    void onRateApp() {
        AppLinks.rateApp(getContext());
        listener.closeDrawer();
    }

    @OnClick(R.id.ll_setting_menu)
    void onSetting() {
        context.startActivity(new Intent(context, SettingsActivity.class));
        listener.closeDrawer();
    }

    @OnClick(R.id.ll_share_setting_menu)
    void onShareApp() {
        AppLinks.shareApp(getContext());
        listener.closeDrawer();
    }

    @OnClick({R.id.ll_background_location_permission,
            R.id.ll_running_background_permission,
            R.id.ll_miui_os_permission,
            R.id.ll_widget_settings})
    public void onViewClicked(View view) {
        // The four rows bound to this method are told apart by the clicked view's id; any other id
        // does nothing.
        switch (view.getId()) {
            case R.id.ll_background_location_permission:
                ((MainActivity) context).showBackgroundPermissionPrompt();
                break;
            case R.id.ll_running_background_permission:
                RunningBackgroundHelper.openRunningBackgroundSettings(context, null);
                break;
            case R.id.ll_miui_os_permission:
                MiuiHelper.openMiuiPermissionSettings(context);
                break;
            case R.id.ll_widget_settings:
                context.startActivity(new Intent(getContext(), AppWidgetsActivity.class));
                break;
        }
    }

    @OnCheckedChanged(R.id.switch_daily_weather_news)
    void onWeatherNewsCheckedChanged(boolean isChecked) {
        // Turning on acts only when news is not yet enabled, so re-checking an enabled switch from
        // code does nothing. Otherwise it stores the flag, starts the lock screen manager and asks
        // MainActivity to check the news permission.
        if (isChecked) {
            if (!WeatherNewsUtils.isNewsEnabled(getContext())) {
                WeatherNewsUtils.setNewsEnabled(getContext(), true);
                LockScreenManager.start(getContext());
                ((MainActivity) getContext()).checkNewsPermission(false);
            }
        } else {
            if (WeatherNewsUtils.isNewsEnabled(getContext())) {
                // When MainActivity.openAppSettingsPending is set, news is turned off without
                // asking and the flag is cleared. The setChecked(false) here targets a switch that
                // is already off, so it does not run this handler again.
                if (((MainActivity) getContext()).openAppSettingsPending) {
                    WeatherNewsUtils.setNewsEnabled(getContext(), false);
                    switchDailyWeatherNews.setChecked(false);
                    ((MainActivity) getContext()).openAppSettingsPending = false;
                } else {
                    showWeatherNewsOffDialog();
                }
            }
        }

        updateBackgroundLocationPermissionView();
    }

    @Override
    public void onDestroy() {
        // The presenter's detachView also unregisters it from EventBus. After unbind, all bound
        // fields are null.
        presenter.detachView();
        unbinder.unbind();
        EventBus.getDefault().unregister(this);
        if (languageDetection != null) {
            languageDetection.dispose();
        }
    }

    public void setNavigationMenuListener(NavigationMenuListener listener) {
        this.listener = listener;
    }

    /**
     * Sets every switch from stored state. A setChecked that changes a switch runs its handler,
     * which is why the handlers compare against stored values. For example, when the daily
     * notification setting is on, notifications are allowed and the switch starts unchecked, its
     * reminders are scheduled again here.
     */
    @Override
    public void refreshSwitches() {
        switchLockScreen.setChecked(SettingsPreferences.isLockScreenEnabled(context));
        switchDailyNotification.setChecked(SettingsPreferences.isDailyNotificationEnabled(context));
        switchOngoingNotification.setChecked(SettingsPreferences.isOngoingNotificationEnabled(context));
        switchDailyWeatherNews.setChecked(WeatherNewsUtils.isNewsEnabled(context));

        // Reads false when the key has never been written.
        switchDarkBackground.setChecked(PrefUtils.getBoolean(context, ".DARK_BACKGROUND_ENABLE", false));
    }
}
