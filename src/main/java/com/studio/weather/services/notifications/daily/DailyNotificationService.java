/*
 * On each run it builds a slot flag from the current year, day of year and half-day, and stops if
 * that flag is already stored. Otherwise it resolves the chosen place ids through the repository,
 * falling back to the first stored place. It posts one notification per place, then stores the
 * flag. AppDataManager is attached for the repository and always detached in finally.
 */
package com.studio.weather.services.notifications.daily;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;

import common.utils.LogUtils2;

import com.studio.weather.core.AppDataManager;
import com.studio.weather.core.local.database.AddressRepository;
import com.studio.weather.data.models.Address;
import com.studio.weather.settings.SettingsPreferences;
import com.studio.weather.utils.app.NotificationUtils;
import com.studio.weather.utils.setup.AppSetupHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Posts the day's forecast for each place chosen for the slot, morning before noon and afternoon
 * from noon on, else for the first place; once per slot and day.
 */
public class DailyNotificationService extends JobIntentService {

    public static void start(Context context, Intent intent) {
        // 1007 is the job id; JobIntentService requires every enqueue of this class to use the
        // same id.
        enqueueWork(context, DailyNotificationService.class, 1007, intent);
    }

    @Override
    protected void attachBaseContext(Context context) {
        // Runs before the base context is attached, so the setup happens before onCreate and
        // before any work.
        AppSetupHelper.setup(context);
        super.attachBaseContext(context);
    }

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        Calendar today = Calendar.getInstance();
        today.setTimeInMillis(System.currentTimeMillis());
        boolean morning = today.get(Calendar.HOUR_OF_DAY) < 12;
        // On day 34 at 15:00 the flag is the year followed by "-34 afternoon"; at 09:00 on the
        // same day it ends in " morning", so each day has two independent slots.
        String flag = today.get(Calendar.YEAR) + "-" + today.get(Calendar.DAY_OF_YEAR) + (morning ? " morning" : " afternoon");
        // Checked before attaching the data manager, so a repeat alarm in a slot that already ran
        // does no work.
        if (SettingsPreferences.isPushDailyNotificationFlag(this, flag)) {
            return;
        }
        AppDataManager dataManager = AppDataManager.getInstance();
        dataManager.attach(this);
        try {
            AddressRepository repository = dataManager.getRepository();
            List<Address> addresses = new ArrayList<>();
            for (String id : morning ? SettingsPreferences.getMorningNotificationLocations(this)
                    : SettingsPreferences.getAfternoonNotificationLocations(this)) {
                // Long.parseLong throws on a non-numeric id, and the exception lands in the catch:
                // nothing more is posted for the slot and the flag stays unset, so a later run
                // tries again.
                Address address = repository.getAddress(Long.parseLong(id));
                if (address != null) {
                    addresses.add(address);
                }
            }
            // Fallback when no chosen id resolves, including an empty choice; with no places
            // stored at all, nothing is posted but the flag is still set.
            if (addresses.isEmpty()) {
                List<Address> all = repository.getAllAddresses();
                if (!all.isEmpty()) {
                    addresses.add(all.get(0));
                }
            }
            for (Address address : addresses) {
                NotificationUtils.showDailyNotification(this, address);
            }
            // Reached only after every notification has been posted; an exception from any of them
            // skips this line, so the slot can run again.
            SettingsPreferences.setFlagPushDailyNotification(this, flag);
        } catch (Exception e) {
            LogUtils2.logException(e);
        } finally {
            dataManager.detach(this);
        }
    }
}
