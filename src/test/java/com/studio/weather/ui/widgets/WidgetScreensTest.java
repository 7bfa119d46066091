/*
 * Robolectric tests of the widget screens. One test places a WeatherWidgetProvider widget through
 * ShadowAppWidgetManager, changes every option in WidgetSettingsActivity, and checks both
 * WidgetSettings and the widget's drawn view. The other drives AppWidgetsActivity's add and
 * settings buttons.
 */
package com.studio.weather.ui.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.SeekBar;

import com.storevn.weather.pro.R;
import com.studio.weather.appwidgets.provider.WeatherWidgetProvider;
import com.studio.weather.appwidgets.provider.WidgetSettings;
import com.studio.weather.core.AppDataManager;
import com.studio.weather.data.models.Address;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WidgetScreensTest {

    private final Application context = RuntimeEnvironment.getApplication();

    @Test
    public void widgetSettingsStoreWhatTheWidgetReadsAndRedrawIt() {
        AppDataManager.getInstance().init(context);
        AppDataManager.getInstance().getRepository().saveAddress(new Address("Hanoi", "", 21.03, 105.85));
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(context));
        // createWidget runs the provider's update, so getViewFor shows what the provider drew; the
        // settings icon starts out visible.
        int id = widgets.createWidget(WeatherWidgetProvider.class, R.layout.widget_weather);
        assertEquals(View.VISIBLE, widgets.getViewFor(id).findViewById(R.id.iv_widget_setting).getVisibility());

        WidgetSettingsActivity activity = Robolectric.setupActivity(WidgetSettingsActivity.class);
        CheckBox settingsButton = activity.findViewById(R.id.cb_widget_settings_button);
        assertTrue(settingsButton.isChecked());
        // All three options are expected to start on, since one click each must turn them off.
        settingsButton.performClick();
        ((CheckBox) activity.findViewById(R.id.cb_widget_open_calendar)).performClick();
        ((CheckBox) activity.findViewById(R.id.cb_widget_open_alarm)).performClick();
        ((SeekBar) activity.findViewById(R.id.sb_widget_transparency)).setProgress(100);
        // Idling runs any work the changes posted, including the widget redraw, before the stored
        // values and the view are checked.
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(WidgetSettings.isSettingsButtonVisible(context));
        assertFalse(WidgetSettings.isOpenCalendarEnabled(context));
        assertFalse(WidgetSettings.isOpenAlarmEnabled(context));
        // The transparency bar at 100 maps to alpha 0, so the stored alpha runs opposite to the
        // bar.
        assertEquals(0f, WidgetSettings.getBackgroundAlpha(context), 0f);
        // The test sends no widget update of its own, so the settings change itself must push the
        // redraw.
        assertEquals(View.GONE, widgets.getViewFor(id).findViewById(R.id.iv_widget_setting).getVisibility());

        activity.findViewById(R.id.btn_widget_settings_done).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void appWidgetsAsksTheLauncherToPlaceTheWidgetOrSaysHowAndOpensItsSettings() {
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(context));
        AppWidgetsActivity activity = Robolectric.setupActivity(AppWidgetsActivity.class);

        // With pinning supported, the tap is expected to ask the launcher and show no toast; with
        // it unsupported, the tap shows the manual-add message instead.
        widgets.setRequestPinAppWidgetSupported(true);
        activity.findViewById(R.id.btn_add_widget).performClick();
        assertNull(ShadowToast.getLatestToast());

        widgets.setRequestPinAppWidgetSupported(false);
        activity.findViewById(R.id.btn_add_widget).performClick();
        assertEquals(context.getString(R.string.msg_add_widget_manually), ShadowToast.getTextOfLatestToast());

        activity.findViewById(R.id.btn_open_widget_settings).performClick();
        assertEquals(WidgetSettingsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
