/*
 * Posts rain or snow notifications for the locations chosen in settings, as queued background
 * work. onHandleWork attaches the shared AppDataManager, sets running and calls loadAddressIds.
 * That starts a chain in which processNextAddress takes one address from nextAddress, alerts from
 * its stored weather, asks AddressWeatherLoader for fresh data and moves on from either callback.
 * showPrecipAlert compares the next hour's precipitation chance with the threshold from settings
 * and passes the text to postNotification. When the addresses run out, the chain clears running,
 * which releases the wait loop in onHandleWork.
 */
package com.studio.weather.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;
import androidx.core.app.NotificationCompat;

import com.storevn.weather.pro.R;
import com.studio.weather.core.AppDataManager;
import com.studio.weather.settings.SettingsPreferences;
import com.studio.weather.core.network.WeatherLoadCallback;
import com.studio.weather.core.network.loader.AddressWeatherLoader;
import com.studio.weather.data.models.Address;
import com.studio.weather.data.models.weather.Currently;
import com.studio.weather.data.models.weather.DataHour;
import com.studio.weather.data.models.weather.WeatherEntity;
import com.studio.weather.utils.DateFormatter;
import com.studio.weather.utils.TimeZoneUtils;
import com.studio.weather.utils.WeatherUtils;
import com.studio.weather.utils.setup.AppSetupHelper;
import com.studio.weather.ui.main.MainActivity;

import java.util.List;

import common.utils.LogUtils2;

public class RainSnowReminderService extends JobIntentService {

    private Context appContext;
    /**
     * Incremented for each notification so each PendingIntent has its own request code; with a
     * shared code, FLAG_UPDATE_CURRENT would swap an earlier notification's address extra.
     */
    private int requestCode = 0;
    /**
     * Ids of the locations selected for reminders; an empty list means only the first stored
     * address is checked.
     */
    private List<Long> addressIds;
    private AppDataManager dataManager;

    /**
     * Position in addressIds of the next address to take; nextAddress advances it on every call,
     * including calls whose lookup fails.
     */
    private volatile int queueIndex = 0;
    /**
     * Cleared by the chain when no address is left; volatile so the wait loop in onHandleWork sees
     * a write made from whichever thread ran the last callback.
     */
    private volatile boolean running = false;


    /**
     * Returns without posting unless the address has stored weather, the current conditions name a
     * precipitation type and the next hour's chance reaches the threshold.
     */
    private void showPrecipAlert(Address address) {

        if (address == null || address.getWeatherEntity() == null)
            return;

        WeatherEntity weatherEntity = address.getWeatherEntity();

        if (weatherEntity == null)
            return;

        Currently currently = weatherEntity.getCurrently();

        if (currently == null)
            return;

        if (TextUtils.isEmpty(currently.getPrecipType()))
            return;

        // Forecast for the next hour
        DataHour dataHour = weatherEntity.getHourly().getData().get(1);

        // The probability is a fraction, so 0.456 becomes round(45.6) = 46 percent.
        int chance = (int) Math.round(dataHour.getPrecipProbability() * 100.0);

        StringBuilder titleBuilder = new StringBuilder();
        StringBuilder messageBuilder = new StringBuilder();

        // The threshold is stored in settings as a percentage string; with "50", a chance of 46
        // posts nothing and a chance of 50 posts the alert.
        if (chance >= Integer.parseInt(SettingsPreferences.getRainSnowChanceOfPrecipitation(appContext))) {

            // The label defaults to rain, and only a next-hour type of exactly "snow" switches it.
            String type = getString(R.string.lbl_chance_of_rain);

            if (dataHour.getPrecipType().equals("snow"))
                type = getString(R.string.lbl_chance_of_snow);

            // Follows the 12/24-hour setting, giving text such as "03 PM" or "15:00".
            String pattern = SettingsPreferences.isTimeFormat12h(appContext) ? "hh a" : "HH:mm";

            String title = titleBuilder.append(WeatherUtils.getPrecipTypeName(appContext, dataHour.getPrecipType()))
                    .append(" ")
                    .append(getString(R.string.lbl_alert_for))
                    .append(" ")
                    .append(address.getFormattedAddress())
                    .toString();

            // The hourly time is in seconds, so it is multiplied by 1000 and formatted in the time
            // zone taken from the weather entity.
            String message = messageBuilder.append(WeatherUtils.getPrecipTypeName(appContext, dataHour.getPrecipType()))
                    .append(" ")
                    .append(getString(R.string.lbl_possible_at))
                    .append(" ")
                    .append(DateFormatter.format(dataHour.getTime() * 1000L, TimeZoneUtils.getTimeZone(weatherEntity), pattern))
                    .append(", ")
                    .append(type.toLowerCase())
                    .append(" ")
                    .append(getString(R.string.lbl_is))
                    .append(" ")
                    .append(chance)
                    .append(getString(R.string.unit_percent))
                    .append(".").toString();

            postNotification(address, title, message, R.drawable.ic_umbrella);
        }

    }

    /**
     * Queues work under job id 11; JobIntentService expects one fixed id per service class.
     */
    public static void startReminder(Context context, Intent intent) {
        JobIntentService.enqueueWork(context, RainSnowReminderService.class, 11, intent);
    }

    /**
     * Returns the address at queueIndex, or null on failure or at the end. The finally block
     * advances the index on every path, so each call uses up one slot. With no selected ids, the
     * first call returns the first stored address and later calls return null.
     */
    private Address nextAddress() {

        try {

            // Without selected addresses only the first stored address is used
            if (addressIds.isEmpty() && queueIndex == 0) {
                // If nothing is stored, get(0) throws, and the catch turns that into a null
                // result.
                return dataManager.getRepository().getAllAddresses().get(0);
            } else if (addressIds.isEmpty() || queueIndex >= addressIds.size()) {
                return null;
            } else {
                return dataManager.getRepository().getAddress(addressIds.get(queueIndex));
            }

        } catch (Exception e) {
            LogUtils2.logException(e);
        } finally {
            queueIndex++;
        }

        return null;
    }

    /**
     * Handles one address at a time: it alerts from cached weather first, then reloads, and the
     * callback recurses to the next address. A null from nextAddress with ids still left marks a
     * failed lookup, which is skipped; otherwise the list is done and running is cleared.
     */
    private void processNextAddress() {
        Address address = nextAddress();
        if (address != null) {

            showPrecipAlert(address);

            new AddressWeatherLoader(appContext, new WeatherLoadCallback() {
                @Override
                public void onDataLoaded(String data, long addressId) {

                    // Re-reads the address from the repository by the id the loader reports,
                    // instead of using the captured object.
                    Address address = dataManager.getRepository().getAddress(addressId);

                    showPrecipAlert(address);

                    processNextAddress();
                }

                @Override
                public void onDataFailed(String errorMessage, long addressId) {
                    // A failed load still moves the chain on, so one bad address does not halt the
                    // rest.
                    processNextAddress();
                }
            }, dataManager.getRepository()).loadWeather(address.getId(), address.getLatitude(), address.getLongitude(), true);

        } else {
            // With ids [5, 7] and 5 missing, the first call returns null with queueIndex at 1,
            // which is below 2, so 7 is tried next; after 7, queueIndex is 2 and running is
            // cleared.
            if (queueIndex < addressIds.size() && !addressIds.isEmpty()) {
                processNextAddress();
            } else {
                running = false;
            }
        }
    }

    /**
     * Posts a high-importance notification on the weather_reminder channel; tapping it opens
     * MainActivity for this address in a fresh task.
     */
    private void postNotification(Address address, String title, String message, int icon) {

        if (address == null)
            return;


        Intent resultIntent = new Intent(this, MainActivity.class);
        resultIntent.putExtra("address_id", address.getId());
        resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        // FLAG_IMMUTABLE is included because newer Android releases require a mutability flag on
        // PendingIntents.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, requestCode++, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "weather_reminder");
        builder.setContentTitle(title);
        builder.setContentText(message);
        builder.setSmallIcon(icon);
        builder.setContentIntent(pendingIntent);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder.setColor(Color.WHITE);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder.setGroup("GROUP_KEY_REMINDER_NOTIFICATIONS");
        }

        Notification notification = builder.build();
        // Assigning the field replaces every flag the builder set with auto-cancel alone, so
        // tapping the notification dismisses it.
        notification.flags = Notification.FLAG_AUTO_CANCEL;

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        if (notificationManager == null)
            return;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel that already exists leaves its settings unchanged, so repeating
            // this for each notification changes nothing after the first time.
            NotificationChannel channel = new NotificationChannel("weather_reminder", getString(R.string.lbl_jacket_umbrella_reminder), NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(channel);
        }

        // One notification per address
        notificationManager.notify((int) (address.getId() + 1300), notification);

    }

    /**
     * addressIds must be filled before the chain starts, because processNextAddress reads it.
     */
    private void loadAddressIds() {
        addressIds = SettingsPreferences.getRainSnowAlarmLocations(appContext);
        processNextAddress();
    }

    @Override
    protected void attachBaseContext(Context context) {
        AppSetupHelper.setup(context);
        super.attachBaseContext(context);
    }

    @Override
    public void onDestroy() {
        // dataManager stays null when onHandleWork never attached, for example when attach threw.
        if (dataManager != null)
            dataManager.detach(this);

        LogUtils2.log("Destroy RainSnowReminderService");
        super.onDestroy();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = this;
    }

    /**
     * Runs on JobIntentService's worker thread, and returning ends this work item, so the method
     * waits until the chain clears running.
     */
    @Override
    protected void onHandleWork(@NonNull Intent intent) {

        try {
            // Attaches before taking the instance; if attaching throws, the work ends before
            // settings or the network are touched.
            AppDataManager.getInstance().attach(this);
            dataManager = AppDataManager.getInstance();
        } catch (Exception e) {
            e.printStackTrace();
            stopSelf();
            return;
        }

        // Without a repository no address can be looked up, so the work stops here.
        if (dataManager.getRepository() == null) {
            stopSelf();
            return;
        }

        // Must be true before loadAddressIds, since an empty chain clears it before returning and
        // a later assignment would undo that.
        running = true;

        loadAddressIds();

        // Keep the work alive until every address has been processed
        while (running) {
        }

    }
}
