/*
 * Shows a full-screen overlay window with the first stored place's local time, name, current
 * temperature and summary. It removes the overlay when the user drags far enough in the direction
 * set as the unlock type. show fills the view through bind, wires the drag gesture and adds the
 * view to the window manager, and dismiss removes it. The static lockView is shared by both
 * methods, so at most one overlay exists and show does nothing while one is up.
 */
package com.studio.weather.ui.lockscreen;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import common.utils.AppUtils;

import com.storevn.weather.pro.R;
import com.studio.weather.core.AppDataManager;
import com.studio.weather.data.models.Address;
import com.studio.weather.data.models.weather.WeatherEntity;
import com.studio.weather.settings.SettingsPreferences;
import com.studio.weather.utils.DateFormatter;
import com.studio.weather.utils.TimeZoneUtils;
import com.studio.weather.utils.WeatherUtils;

import java.util.Arrays;
import java.util.List;

/**
 * The lock screen: a window over everything with the first place's time, temperature and summary.
 * The unlock gesture set in settings ("slideUpward" or "slideRight") dismisses it.
 */
public class LockScreenHelper {
    /**
     * The overlay that is currently added, or null; show returns early while it is set, and
     * dismiss clears it.
     */
    private static View lockView;

    @SuppressLint("ClickableViewAccessibility")
    public static void show(Context context) {
        // Without this guard, a second call would add a duplicate window over the first.
        if (lockView != null) {
            return;
        }
        Context app = context.getApplicationContext();
        View view = LayoutInflater.from(app).inflate(R.layout.view_lock_screen, null);
        bind(app, view);
        String unlockType = SettingsPreferences.getUnlockType(app);
        // The stored type is looked up among the known values so that the label at the same index
        // becomes the hint; an unknown type gives -1 and leaves the layout's own hint text.
        int index = Arrays.asList(WeatherUtils.getUnlockTypeValues()).indexOf(unlockType);
        if (index >= 0) {
            ((TextView) view.findViewById(R.id.tv_lock_hint)).setText(WeatherUtils.getUnlockTypeLabels(app)[index]);
        }
        // The drag threshold is 100 dp in pixels; for example, with density 2.0 it is 200 px.
        float distance = 100 * app.getResources().getDisplayMetrics().density;
        // Raw screen coordinates of the finger-down point, held in an array so the lambda can
        // write to them.
        float[] down = new float[2];
        view.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                down[0] = event.getRawX();
                down[1] = event.getRawY();
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                float dx = event.getRawX() - down[0];
                float dy = event.getRawY() - down[1];
                // "slideRight" needs a rightward drag past the threshold that is also longer than
                // the vertical drift. Every other type is treated as upward, where -dy is the
                // distance moved up. Example with a 200 px threshold: down at (100, 900) and up at
                // (130, 600) give dy = -300 and dx = 30, so the upward test passes.
                boolean unlock = "slideRight".equals(unlockType)
                        ? dx > distance && dx > Math.abs(dy)
                        : -dy > distance && -dy > Math.abs(dx);
                if (unlock) {
                    dismiss(app);
                }
            }
            // Every event is consumed, so touches never reach what lies under the overlay.
            return true;
        });
        // The window type depends on the SDK: TYPE_APPLICATION_OVERLAY from Android O on,
        // TYPE_PHONE before it. FLAG_SHOW_WHEN_LOCKED lets the window appear over the keyguard.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                        ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
                PixelFormat.TRANSLUCENT);
        windowManager(app).addView(view, params);
        // lockView is set only after addView returns, so if adding the view throws, lockView stays
        // null and a later show can try again.
        lockView = view;
    }

    public static void dismiss(Context context) {
        if (lockView != null) {
            windowManager(context.getApplicationContext()).removeView(lockView);
            lockView = null;
        }
    }

    private static void bind(Context context, View view) {
        Address address = null;
        AppDataManager dataManager = AppDataManager.getInstance();
        // The data manager is attached only for this one read and detached in finally, even when
        // the read throws.
        dataManager.attach(context);
        try {
            List<Address> addresses = dataManager.getRepository().getAllAddresses();
            if (!addresses.isEmpty()) {
                address = addresses.get(0);
            }
        } finally {
            dataManager.detach(context);
        }
        // The 12- or 24-hour pattern comes from settings.
        String pattern = SettingsPreferences.isTimeFormat12h(context) ? "hh:mm a" : "HH:mm";
        WeatherEntity weather = address == null ? null : address.getWeatherEntity();
        TextView tvTime = view.findViewById(R.id.tv_lock_time);
        // Without stored weather the device time is formatted by AppUtils; with weather, the time
        // is shown in the place's own time zone.
        if (weather == null) {
            tvTime.setText(AppUtils.formatTime(System.currentTimeMillis(), pattern));
        } else {
            tvTime.setText(DateFormatter.format(System.currentTimeMillis(), TimeZoneUtils.getTimeZone(weather), pattern));
        }
        if (address != null) {
            ((TextView) view.findViewById(R.id.tv_lock_address)).setText(address.getFormattedAddress());
        }
        // Without a current-conditions block, the temperature and summary keep the layout's text.
        if (weather != null && weather.getCurrently() != null) {
            ((TextView) view.findViewById(R.id.tv_lock_temperature)).setText(
                    WeatherUtils.formatTemperature(context, weather.getCurrently().getTemperature()));
            ((TextView) view.findViewById(R.id.tv_lock_summary)).setText(weather.getCurrently().getSummary());
        }
    }

    private static WindowManager windowManager(Context context) {
        return (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }
}
