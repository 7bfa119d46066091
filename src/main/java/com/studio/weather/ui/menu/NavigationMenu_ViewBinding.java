/*
 * Connects NavigationMenu to its inflated layout. The constructor finds each required view by id,
 * stores the typed ones in the menu's fields, and attaches listeners that forward checked changes
 * and clicks to the menu's handlers. It also keeps its own reference to every view it gave a
 * listener, so unbind can remove those listeners even for rows the menu keeps no field for.
 * ButterKnife.bind in NavigationMenu.onCreate returns this object as the Unbinder, and a second
 * unbind call throws.
 */
package com.studio.weather.ui.menu;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.storevn.weather.pro.R;

public class NavigationMenu_ViewBinding implements Unbinder {
    /**
     * Holds the menu until unbind, which sets it to null to mark the binding as cleared.
     */
    private NavigationMenu target;

    /**
     * One entry per view that received a listener, used only by unbind to detach it; the five
     * switch entries are cast back to CompoundButton there.
     */
    private View viewSwitchLockScreen;
    private View viewSwitchDailyNotification;
    private View viewSwitchOngoingNotification;
    private View viewSwitchDailyWeatherNews;
    private View viewSwitchDarkBackground;
    private View viewGetProVersion;
    private View viewBackgroundLocationPermission;
    private View viewRunningBackgroundPermission;
    private View viewMiuiOsPermission;
    private View viewHome;
    private View viewMyLocation;
    private View viewSetting;
    private View viewLanguages;
    private View viewShareApp;
    private View viewFeedback;
    private View viewRateApp;
    private View viewMoreApps;
    private View viewWidgetSettings;

    /**
     * source is the inflated root. Every lookup is required, so a missing id makes the lookup
     * throw, and the description string names the field and method the view was meant for.
     */
    public NavigationMenu_ViewBinding(NavigationMenu target, View source) {
        this.target = target;

        View view;
        // Each view is looked up once, then cast to the field's type, kept for unbind and given
        // its listener, so the field and the listener share the same object.
        view = Utils.findRequiredView(source, R.id.switch_lock_screen, "field 'switchLockScreen' and method 'onLockScreenCheckedChanged'");
        target.switchLockScreen = Utils.castView(view, R.id.switch_lock_screen, "field 'switchLockScreen'", SwitchCompat.class);
        viewSwitchLockScreen = view;
        ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Forwards every checked change to the menu handler with the new state, whether it
                // came from a tap or from setChecked in code.
                target.onLockScreenCheckedChanged(isChecked);
            }
        });
        // The daily notification, ongoing notification, news and dark background switches repeat
        // this pattern, each forwarding to its own handler.
        view = Utils.findRequiredView(source, R.id.switch_daily_notification, "field 'switchDailyNotification' and method 'onDailyNotificationCheckedChanged'");
        target.switchDailyNotification = Utils.castView(view, R.id.switch_daily_notification, "field 'switchDailyNotification'", SwitchCompat.class);
        viewSwitchDailyNotification = view;
        ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                target.onDailyNotificationCheckedChanged(isChecked);
            }
        });
        view = Utils.findRequiredView(source, R.id.switch_ongoing_notification, "field 'switchOngoingNotification' and method 'onGoingNotificationCheckedChanged'");
        target.switchOngoingNotification = Utils.castView(view, R.id.switch_ongoing_notification, "field 'switchOngoingNotification'", SwitchCompat.class);
        viewSwitchOngoingNotification = view;
        ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                target.onGoingNotificationCheckedChanged(isChecked);
            }
        });
        // The menu also triggers this listener itself through setChecked, for example when its
        // confirm dialog turns news off.
        view = Utils.findRequiredView(source, R.id.switch_daily_weather_news, "field 'switchDailyWeatherNews' and method 'onWeatherNewsCheckedChanged'");
        target.switchDailyWeatherNews = Utils.castView(view, R.id.switch_daily_weather_news, "field 'switchDailyWeatherNews'", SwitchCompat.class);
        viewSwitchDailyWeatherNews = view;
        ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                target.onWeatherNewsCheckedChanged(isChecked);
            }
        });
        // The dark background handler also updates widgets, so even a setChecked from code reaches
        // beyond the menu.
        view = Utils.findRequiredView(source, R.id.switch_dark_background, "field 'switchDarkBackground' and method 'onDarkBackgroundCheckedChanged'");
        target.switchDarkBackground = Utils.castView(view, R.id.switch_dark_background, "field 'switchDarkBackground'", SwitchCompat.class);
        viewSwitchDarkBackground = view;
        ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                target.onDarkBackgroundCheckedChanged(isChecked);
            }
        });
        // Views with a field but no handler are found and cast in one step and get no entry in the
        // unbind list.
        target.tvVersionNumber = Utils.findRequiredViewAsType(source, R.id.tv_version_number, "field 'tvVersionNumber'", TextView.class);
        view = Utils.findRequiredView(source, R.id.ll_get_pro_version, "field 'llGetProVersion' and method 'onGetProVersion'");
        // Stored as a plain View, matching the field's declared type, so no cast is needed.
        target.llGetProVersion = view;
        viewGetProVersion = view;
        // Click rows use DebouncingOnClickListener, which overrides doClick instead of onClick and
        // drops rapid repeat clicks, so a quick double tap runs the handler once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onGetProVersion();
            }
        });
        target.ivBackground = Utils.findRequiredViewAsType(source, R.id.iv_background, "field 'ivBackground'", ImageView.class);
        // The three permission rows are stored as LinearLayout fields, and all of them route to
        // onViewClicked.
        view = Utils.findRequiredView(source, R.id.ll_background_location_permission, "field 'llBackgroundLocationPermission' and method 'onViewClicked'");
        target.llBackgroundLocationPermission = Utils.castView(view, R.id.ll_background_location_permission, "field 'llBackgroundLocationPermission'", LinearLayout.class);
        viewBackgroundLocationPermission = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                // Passes the clicked view so onViewClicked can branch on its id.
                target.onViewClicked(clicked);
            }
        });
        view = Utils.findRequiredView(source, R.id.ll_running_background_permission, "field 'llRunningBackgroundPermission' and method 'onViewClicked'");
        target.llRunningBackgroundPermission = Utils.castView(view, R.id.ll_running_background_permission, "field 'llRunningBackgroundPermission'", LinearLayout.class);
        viewRunningBackgroundPermission = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onViewClicked(clicked);
            }
        });
        view = Utils.findRequiredView(source, R.id.ll_miui_os_permission, "field 'llMiuiOsPermission' and method 'onViewClicked'");
        target.llMiuiOsPermission = Utils.castView(view, R.id.ll_miui_os_permission, "field 'llMiuiOsPermission'", LinearLayout.class);
        viewMiuiOsPermission = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onViewClicked(clicked);
            }
        });
        // From here on, rows have only a click handler and no field in the menu, so this binding
        // holds the only reference kept for unbind.
        view = Utils.findRequiredView(source, R.id.ll_home_setting_menu, "method 'onHome'");
        viewHome = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onHome();
            }
        });
        view = Utils.findRequiredView(source, R.id.ll_edit_my_location_setting_menu, "method 'onMyLocation'");
        viewMyLocation = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onMyLocation();
            }
        });
        view = Utils.findRequiredView(source, R.id.ll_setting_menu, "method 'onSetting'");
        viewSetting = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onSetting();
            }
        });
        view = Utils.findRequiredView(source, R.id.ll_languages, "method 'onChangeLanguages'");
        viewLanguages = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onChangeLanguages();
            }
        });
        view = Utils.findRequiredView(source, R.id.ll_share_setting_menu, "method 'onShareApp'");
        viewShareApp = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onShareApp();
            }
        });
        view = Utils.findRequiredView(source, R.id.ll_feedback_setting_menu, "method 'onFeedback'");
        viewFeedback = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onFeedback();
            }
        });
        view = Utils.findRequiredView(source, R.id.ll_rate_setting_menu, "method 'onRateApp'");
        viewRateApp = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onRateApp();
            }
        });
        view = Utils.findRequiredView(source, R.id.ll_more_setting_menu, "method 'onMoreApps'");
        viewMoreApps = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onMoreApps();
            }
        });
        // The widget settings row shares onViewClicked with the permission rows.
        view = Utils.findRequiredView(source, R.id.ll_widget_settings, "method 'onViewClicked'");
        viewWidgetSettings = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onViewClicked(clicked);
            }
        });
    }

    /**
     * Clears the menu's fields and removes every listener this binding added, so the views no
     * longer call into the menu.
     */
    @Override
    public void unbind() {
        NavigationMenu target = this.target;
        // target doubles as the bound flag: a second call finds it null and throws.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Cleared first, so the binding counts as released before the fields are reset.
        this.target = null;

        // From here on, any menu code touching these fields sees null, which
        // resetWeatherNewsSwitch checks for.
        target.switchLockScreen = null;
        target.switchDailyNotification = null;
        target.switchOngoingNotification = null;
        target.switchDailyWeatherNews = null;
        target.switchDarkBackground = null;
        target.tvVersionNumber = null;
        target.llGetProVersion = null;
        target.ivBackground = null;
        target.llBackgroundLocationPermission = null;
        target.llRunningBackgroundPermission = null;
        target.llMiuiOsPermission = null;
        ((CompoundButton) viewSwitchLockScreen).setOnCheckedChangeListener(null);
        // Each switch's checked-change listener is removed just before its reference is dropped;
        // the cast is needed because the stored reference is typed as View.
        viewSwitchLockScreen = null;
        ((CompoundButton) viewSwitchDailyNotification).setOnCheckedChangeListener(null);
        viewSwitchDailyNotification = null;
        ((CompoundButton) viewSwitchOngoingNotification).setOnCheckedChangeListener(null);
        viewSwitchOngoingNotification = null;
        ((CompoundButton) viewSwitchDailyWeatherNews).setOnCheckedChangeListener(null);
        viewSwitchDailyWeatherNews = null;
        ((CompoundButton) viewSwitchDarkBackground).setOnCheckedChangeListener(null);
        viewSwitchDarkBackground = null;
        // Click listeners are removed the same way for every row, including those the menu keeps
        // no field for.
        viewGetProVersion.setOnClickListener(null);
        viewGetProVersion = null;
        viewBackgroundLocationPermission.setOnClickListener(null);
        viewBackgroundLocationPermission = null;
        viewRunningBackgroundPermission.setOnClickListener(null);
        viewRunningBackgroundPermission = null;
        viewMiuiOsPermission.setOnClickListener(null);
        viewMiuiOsPermission = null;
        viewHome.setOnClickListener(null);
        viewHome = null;
        viewMyLocation.setOnClickListener(null);
        viewMyLocation = null;
        viewSetting.setOnClickListener(null);
        viewSetting = null;
        viewLanguages.setOnClickListener(null);
        viewLanguages = null;
        viewShareApp.setOnClickListener(null);
        viewShareApp = null;
        viewFeedback.setOnClickListener(null);
        viewFeedback = null;
        viewRateApp.setOnClickListener(null);
        viewRateApp = null;
        viewMoreApps.setOnClickListener(null);
        viewMoreApps = null;
        viewWidgetSettings.setOnClickListener(null);
        viewWidgetSettings = null;
    }
}
