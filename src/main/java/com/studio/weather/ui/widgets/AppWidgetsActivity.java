/*
 * Shows the widgets screen and wires its two buttons: one asks the launcher to pin the first
 * provider's widget, and the other opens WidgetSettingsActivity.
 */
package com.studio.weather.ui.widgets;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.widget.Toast;

import com.storevn.weather.pro.R;
import com.studio.weather.appwidgets.provider.WidgetServiceController;
import com.studio.weather.core.base.BaseActivity;

/**
 * The app's widgets, from the drawer: the weather widget, a button that asks the launcher to
 * place it (or says how, where the launcher cannot be asked) and one to the widget settings.
 */
public class AppWidgetsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_widgets);
        findViewById(R.id.btn_add_widget).setOnClickListener(v -> addWidget());
        findViewById(R.id.btn_open_widget_settings).setOnClickListener(
                v -> startActivity(new Intent(this, WidgetSettingsActivity.class)));
    }

    private void addWidget() {
        AppWidgetManager manager = AppWidgetManager.getInstance(this);
        // The version check comes first, so the pin calls added in Android O are never reached on
        // older systems. The toast shows when pinning is unsupported or the launcher declines the
        // request.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O || !manager.isRequestPinAppWidgetSupported()
                || !manager.requestPinAppWidget(new ComponentName(this, WidgetServiceController.PROVIDERS[0]), null, null)) {
            Toast.makeText(this, R.string.msg_add_widget_manually, Toast.LENGTH_LONG).show();
        }
    }
}
