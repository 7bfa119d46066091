/*
 * Handles an alarm broadcast by starting the daily notification job, but only during the morning
 * as judged by the device's current hour.
 */
package com.studio.weather.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import common.utils.AppUtils;
import common.utils.LogUtils2;
import com.studio.weather.services.notifications.daily.DailyNotificationService;

public class AlarmMorningReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        LogUtils2.info("");
        try {
            String hour = AppUtils.formatTime(System.currentTimeMillis(), "HH");
            int h = Integer.parseInt(hour);
            // The hour uses the 24-hour "HH" pattern, so 07 parses to 7 and starts the job, while
            // 12 through 23 do nothing.
            if(h < 12) {
                DailyNotificationService.start(context, new Intent());
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
