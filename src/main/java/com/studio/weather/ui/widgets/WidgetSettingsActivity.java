/*
 * Builds the widget settings screen. Each control is first set from WidgetSettings, then given a
 * listener that stores the change and redraws every widget through WidgetServiceController. Done
 * just closes the screen, since changes are already stored.
 */
package com.studio.weather.ui.widgets;

import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.SeekBar;

import com.storevn.weather.pro.R;
import com.studio.weather.appwidgets.provider.WidgetServiceController;
import com.studio.weather.appwidgets.provider.WidgetSettings;
import com.studio.weather.core.base.BaseActivity;

/**
 * The widget settings: the settings icon shown, date taps opening the calendar, time taps opening
 * the alarm clock, and the background's transparency. Each change is stored and redraws the
 * widgets.
 */
public class WidgetSettingsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_widget_settings);

        // Each row passes its stored state and its setter; bindCheckBox adds the widget redraw
        // after the store.
        bindCheckBox(R.id.cb_widget_settings_button, WidgetSettings.isSettingsButtonVisible(this),
                (button, checked) -> WidgetSettings.setSettingsButtonVisible(this, checked));
        bindCheckBox(R.id.cb_widget_open_calendar, WidgetSettings.isOpenCalendarEnabled(this),
                (button, checked) -> WidgetSettings.setOpenCalendarEnabled(this, checked));
        bindCheckBox(R.id.cb_widget_open_alarm, WidgetSettings.isOpenAlarmEnabled(this),
                (button, checked) -> WidgetSettings.setOpenAlarmEnabled(this, checked));

        SeekBar transparency = findViewById(R.id.sb_widget_transparency);
        // Progress is the inverse of the stored alpha: an alpha of 0.8 reads as 80 and shows as
        // progress 20. It is set before the listener is attached, so it is not written back.
        transparency.setProgress(100 - Math.round(WidgetSettings.getBackgroundAlpha(this) * 100));
        transparency.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Moving the bar to 20 stores 80. Every step, including each one while dragging,
                // stores and redraws.
                WidgetSettings.setBackgroundAlpha(WidgetSettingsActivity.this, 100 - progress);
                WidgetServiceController.updateWidgets(WidgetSettingsActivity.this);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        findViewById(R.id.btn_widget_settings_done).setOnClickListener(v -> finish());
    }

    private void bindCheckBox(int id, boolean checked, CompoundButton.OnCheckedChangeListener store) {
        CheckBox checkBox = findViewById(id);
        // Setting the state before attaching the listener keeps this initial value from being
        // stored and from redrawing the widgets.
        checkBox.setChecked(checked);
        checkBox.setOnCheckedChangeListener((button, isChecked) -> {
            store.onCheckedChanged(button, isChecked);
            WidgetServiceController.updateWidgets(this);
        });
    }
}
