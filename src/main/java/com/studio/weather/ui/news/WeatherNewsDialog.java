/*
 * Builds a title-less Dialog as an overlay window, fills in the place name, temperature and
 * summary, and shows it. updateWeather and updateAddress change the open dialog's fields later,
 * and do nothing before show or after close. Any dismiss, including the close button, marks the
 * news as shown today and then calls the caller's listener. close dismisses without either of
 * these.
 */
package com.studio.weather.ui.news;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.storevn.weather.pro.R;
import com.studio.weather.data.models.Address;
import com.studio.weather.data.models.weather.WeatherEntity;
import com.studio.weather.support.WeatherNewsUtils;
import com.studio.weather.utils.WeatherUtils;

/**
 * The morning weather news: a window over other apps, shown from a service, with one place's
 * temperature and conditions. Dismissing it marks the news as shown today.
 */
public class WeatherNewsDialog {
    private Dialog dialog;
    private TextView tvAddress;
    private TextView tvTemperature;
    private TextView tvSummary;

    public void show(Context context, Address address, WeatherEntity weatherEntity, DialogInterface.OnDismissListener listener) {
        dialog = new Dialog(context);
        // Must come before setContentView, since Android rejects window features requested after
        // content is added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_weather_news);
        Window window = dialog.getWindow();
        if (window != null) {
            // An overlay window type lets the dialog appear without an activity:
            // TYPE_APPLICATION_OVERLAY from Android O on, TYPE_PHONE before it.
            window.setType(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                    ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE);
        }
        tvAddress = dialog.findViewById(R.id.tv_news_address);
        tvTemperature = dialog.findViewById(R.id.tv_news_temperature);
        tvSummary = dialog.findViewById(R.id.tv_news_summary);
        dialog.findViewById(R.id.btn_news_close).setOnClickListener(v -> dialog.dismiss());
        // The news is marked first, so it is recorded even when the caller passed no listener.
        dialog.setOnDismissListener(d -> {
            WeatherNewsUtils.markNewsShownToday(context);
            if (listener != null) {
                listener.onDismiss(d);
            }
        });
        // A null address or weather leaves the layout's own text in those fields.
        updateAddress(address);
        updateWeather(weatherEntity);
        dialog.show();
    }

    public void updateWeather(WeatherEntity weatherEntity) {
        // Without a current-conditions block, the fields keep what they showed before.
        if (dialog == null || weatherEntity == null || weatherEntity.getCurrently() == null) {
            return;
        }
        tvTemperature.setText(WeatherUtils.formatTemperature(dialog.getContext(), weatherEntity.getCurrently().getTemperature()));
        tvSummary.setText(weatherEntity.getCurrently().getSummary());
    }

    public void updateAddress(Address address) {
        if (dialog != null && address != null) {
            tvAddress.setText(address.getFormattedAddress());
        }
    }

    public void close() {
        if (dialog != null) {
            // The listener is removed first, so a close from code neither marks the news as shown
            // nor calls the caller's listener.
            dialog.setOnDismissListener(null);
            dialog.dismiss();
            dialog = null;
        }
    }
}
