/*
 * Writes the notification and lock screen settings for NavigationMenu, and refreshes its switches
 * when a daily notification change is posted on EventBus.
 */
package com.studio.weather.ui.menu;

import android.content.Context;
import android.content.Intent;

import com.studio.weather.core.base.BasePresenter;
import com.studio.weather.core.events.SettingChangedEvent;
import com.studio.weather.core.events.SettingEventType;
import com.studio.weather.settings.SettingsPreferences;
import com.studio.weather.services.CheckLockScreenStateService;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class NavigationMenuPresenter extends BasePresenter<NavigationMenuView> {
    private final Context context;


    NavigationMenuPresenter(Context context) {
        this.context = context;
    }

    /**
     * Unregistering here stops events once the view is gone. EventBus rejects a second
     * registration of the same object, so attachView and detachView must alternate.
     */
    @Override
    public void detachView() {
        super.detachView();

        EventBus.getDefault().unregister(this);
    }

    @Override
    public void attachView(NavigationMenuView view) {
        super.attachView(view);

        EventBus.getDefault().register(this);
    }

    void setDailyNotificationEnabled(boolean isChecked) {
        SettingsPreferences.setDailyNotificationEnabled(context, isChecked);
    }

    /**
     * Only turning off has a side effect here, stopping CheckLockScreenStateService; starting the
     * lock screen is left to the caller.
     */
    void setLockScreenEnabled(boolean isChecked) {
        SettingsPreferences.setLockScreenEnabled(context, isChecked);
        if (!isChecked) {
            context.stopService(new Intent(context, CheckLockScreenStateService.class));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(SettingChangedEvent e) {
        if (e.type == SettingEventType.DAILY_NOTIFICATION_ENABLE) {
            // The null check skips the refresh if an event arrives while no view is attached.
            if (getView() != null) getView().refreshSwitches();
        }
    }

    void setOngoingNotificationEnabled(boolean isChecked) {
        SettingsPreferences.setOngoingNotificationEnabled(context, isChecked);
    }

}
