/*
 * Notifies the user of weather alerts currently in effect for the locations chosen for severe
 * alerts, as queued background work. onHandleWork attaches the shared AppDataManager, resets the
 * queue and reads the chosen ids. processNextAddress then walks them one at a time: it posts
 * alerts from stored weather, reloads through AddressWeatherLoader and moves on from either
 * callback. The chain clears running when the list is used up, which lets onHandleWork return.
 */
package com.studio.weather.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;
import androidx.core.app.NotificationCompat;

import com.storevn.weather.pro.R;
import com.studio.weather.core.AppDataManager;
import com.studio.weather.settings.SettingsPreferences;
import com.studio.weather.core.network.WeatherLoadCallback;
import com.studio.weather.core.network.loader.AddressWeatherLoader;
import com.studio.weather.data.models.Address;
import com.studio.weather.data.models.weather.Alert;
import com.studio.weather.utils.WeatherUtils;
import com.studio.weather.utils.setup.AppSetupHelper;
import com.studio.weather.ui.main.MainActivity;

import java.util.List;

import common.utils.LogUtils2;

public class SevereAlertsService extends JobIntentService {

    private Context appContext;
    private AppDataManager dataManager;

    /**
     * Incremented per alert so every PendingIntent stays distinct and FLAG_UPDATE_CURRENT cannot
     * replace an earlier notification's ALERT extra.
     */
    private int requestCode = 0;
    private List<Long> addressIds;

    /**
     * Index of the next id to take; nextAddress advances it on every call.
     */
    private volatile int queueIndex = 0;
    /**
     * Cleared when the chain ends; volatile so the wait loop in onHandleWork sees the write from a
     * callback.
     */
    private volatile boolean running = false;

    /**
     * Posts one notification for each non-null alert whose validity window contains the current
     * time. All alerts of one address share a notification id, so a later alert in the loop
     * replaces an earlier one on screen.
     */
    private void showSevereAlerts(Address address) {

        if (address == null || address.getWeatherEntity() == null || WeatherUtils.isEmpty(address.getWeatherEntity().getAlerts()))
            return;

        for (Alert alert : address.getWeatherEntity().getAlerts()) {

            if (alert == null)
                continue;

            // The window bounds are in seconds. An alert from 1000 to 4600 is shown only while now
            // is between 1,000,000 and 4,600,000 ms, and both ends count as in effect.
            final long now = System.currentTimeMillis();

            // Only alerts that are currently in effect
            if (now < (alert.getTime() * 1000L) || now > (alert.getExpires() * 1000L)) {
                continue;
            }


            Intent resultIntent = new Intent(this, MainActivity.class);
            resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            // The alert object travels in the intent under ALERT, which compiles only because
            // Alert is Parcelable or Serializable.
            resultIntent.putExtra("ALERT", alert);
            resultIntent.putExtra("address_id", address.getId());

            PendingIntent pendingIntent = PendingIntent.getActivity(this, requestCode++, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "severe_weather_warning_notification");
            builder.setContentTitle(alert.getTitle());
            builder.setContentText(alert.getDescription());
            builder.setContentIntent(pendingIntent);
            builder.setSmallIcon(R.drawable.ic_alert2);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                builder.setColor(appContext.getResources().getColor(R.color.notification_color));
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                builder.setGroup("GROUP_KEY_SEVERE_NOTIFICATIONS");
            }

            Notification notification = builder.build();
            notification.flags = Notification.FLAG_AUTO_CANCEL;

            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            // This returns from the whole method, so the remaining alerts of this address are
            // dropped as well.
            if (notificationManager == null)
                return;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel channel = new NotificationChannel("severe_weather_warning_notification", getString(R.string.pref_severe_alerts), NotificationManager.IMPORTANCE_HIGH);
                notificationManager.createNotificationChannel(channel);
            }

            // One notification per address
            notificationManager.notify((int) (address.getId() + 1200), notification);

        }

    }

    /**
     * Queues work under job id 12, the fixed id JobIntentService expects for this class.
     */
    public static void startSevereAlerts(Context context, Intent intent) {
        JobIntentService.enqueueWork(context, SevereAlertsService.class, 12, intent);
    }

    /**
     * When a lookup fails here, the exception is logged and the still-null address is returned.
     * The finally block advances queueIndex on every path, including the early return at the end
     * of the list.
     */
    private Address nextAddress() {
        Address address = null;

        try {

            LogUtils2.log("queue: " + queueIndex);

            // Without selected addresses only the first stored address is used
            if (addressIds.isEmpty() && queueIndex == 0) {
                address = dataManager.getRepository().getAllAddresses().get(0);
            } else if (addressIds.isEmpty() || queueIndex >= addressIds.size()) {
                return null;
            } else {
                address = dataManager.getRepository().getAddress(addressIds.get(queueIndex));
            }

        } catch (Exception e) {
            LogUtils2.logException(e);
        } finally {
            queueIndex++;
        }

        return address;
    }

    /**
     * Same sequence as the reminder service: alert from cached weather, reload, then recurse from
     * either callback. A null with ids left is a skipped lookup; otherwise running is cleared.
     */
    private void processNextAddress() {
        Address address = nextAddress();
        if (address != null) {

            showSevereAlerts(address);

            new AddressWeatherLoader(appContext, new WeatherLoadCallback() {
                @Override
                public void onDataLoaded(String data, long addressID) {

                    // Re-reads the address by the reported id, so the alerts come from the
                    // repository's current copy.
                    Address addressResult = dataManager.getRepository().getAddress(addressID);

                    showSevereAlerts(addressResult);

                    processNextAddress();

                }

                @Override
                public void onDataFailed(String errorMessage, long addressID) {
                    processNextAddress();
                }
            }, dataManager.getRepository()).loadWeather(address.getId(), address.getLatitude(), address.getLongitude(), true);
        } else {
            if (queueIndex < addressIds.size() && !addressIds.isEmpty()) {
                processNextAddress();
            } else {
                running = false;
            }
        }
    }

    private void loadAddressIds() {
        // Reads the ids chosen for severe alerts, which is a separate list from the reminder
        // locations.
        addressIds = SettingsPreferences.getSevereAlertsLocations(appContext);
        processNextAddress();
    }

    @Override
    protected void attachBaseContext(Context context) {
        AppSetupHelper.setup(context);
        super.attachBaseContext(context);
    }

    @Override
    public void onDestroy() {
        // Null when onHandleWork never attached or attaching threw.
        if (dataManager != null)
            dataManager.detach(this);

        LogUtils2.log("Destroy SevereAlertsService");
        super.onDestroy();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = this;
    }

    /**
     * Runs on the worker thread; returning ends this work item, so it waits on running after
     * starting the chain.
     */
    @Override
    protected void onHandleWork(@NonNull Intent intent) {

        try {
            // If attaching fails, the work stops before any settings are read.
            AppDataManager.getInstance().attach(this);
            dataManager = AppDataManager.getInstance();
        } catch (Exception e) {
            e.printStackTrace();
            stopSelf();
            return;
        }

        // No repository means no address can be resolved.
        if (dataManager.getRepository() == null) {
            stopSelf();
            return;
        }

        // Set before the chain starts, because the chain may clear it synchronously. Each work
        // item walks the list from its start.
        running = true;
        queueIndex = 0;

        loadAddressIds();

        // Keep the work alive until every address has been processed
        while (running) {
        }

    }
}
