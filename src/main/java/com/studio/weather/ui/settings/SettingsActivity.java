/*
 * Shows and edits display settings: units for temperature, wind speed, pressure and precipitation,
 * time format, unlock style, ongoing-notification content and the location it shows. onCreate
 * loads each row's label and value arrays, attaches a SettingsPresenter and asks it to load
 * settings, then fills the rows from SettingsPreferences. Each row opens a single-choice
 * MaterialDialog preselected from the stored value; taps update an index field, and Done writes
 * the choice through the presenter or SettingsPreferences and updates the row's text. The shared
 * dialog field keeps one choice dialog open at a time, the locations picker has its own field, and
 * onDestroy detaches the presenter and dismisses both.
 */
package com.studio.weather.ui.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import common.utils.PrefUtils;

import com.afollestad.materialdialogs.MaterialDialog;
import com.blankj.utilcode.util.FragmentUtils;
import com.storevn.weather.pro.R;
import com.studio.weather.appwidgets.provider.WidgetServiceController;
import com.studio.weather.core.base.BaseActivity;
import com.studio.weather.utils.WeatherUtils;
import com.studio.weather.utils.notification.NotificationScheduler;
import com.studio.weather.settings.SettingsPreferences;
import com.studio.weather.ui.dailynotification.SettingDailyNotificationActivity;
import com.studio.weather.ui.dailynotification.model.LocationItem;
import com.studio.weather.ui.settings.alerts.AlertsSettingFragment;
import com.studio.weather.ui.settings.adapter.LocationsAdapter;

import java.util.ArrayList;
import java.util.Objects;

public class SettingsActivity extends BaseActivity implements SettingsView {

    @BindView(R.id.tv_temperature_unit)
    TextView tvTemperatureUnit;
    @BindView(R.id.tv_wind_speed_unit)
    TextView tvWindSpeedUnit;
    @BindView(R.id.tv_pressure_unit)
    TextView tvPressureUnit;
    @BindView(R.id.tv_precipitation_unit)
    TextView tvPrecipitationUnit;
    @BindView(R.id.tv_time_unit)
    TextView tvTimeUnit;
    @BindView(R.id.tv_daily_notification_status)
    TextView tvDailyNotificationStatus;
    @BindView(R.id.tv_unlock_style)
    TextView tvUnlockStyle;

    @BindView(R.id.tv_information_ongoing_notification)
    TextView tvInformationOnStatusBar;

    @BindView(R.id.tv_location_displayed)
    TextView tvLocationDisplayed;

    /**
     * Set to this activity in onCreate and used as the Context for preferences, resources and
     * dialogs.
     */
    private Context context;
    private SettingsPresenter presenter;
    /**
     * The choice dialog currently or last shown; every row handler except the locations one
     * returns early while it is showing, so a second tap cannot stack dialogs.
     */
    private MaterialDialog dialog;
    private LocationsAdapter locationsAdapter;
    /**
     * Filled in place by onNotificationsLoaded and shared with each LocationsAdapter, so the
     * adapter sees new items without being rebuilt.
     */
    private ArrayList<LocationItem> notifications = new ArrayList<>();
    /**
     * Kept apart from dialog, so the locations picker is guarded and dismissed on its own.
     */
    private MaterialDialog locationsDialog;

    @BindView(R.id.toolbar)
    Toolbar toolbar;

    @BindView(R.id.iv_background)
    ImageView ivBackground;

    @BindView(R.id.btn_location_display)
    RelativeLayout btnLocationDisplay;

    @BindView(R.id.ll_ads_container)
    LinearLayout llAdsContainer;

    /**
     * Label and value arrays are read at the same index, so each pair must line up entry for
     * entry; time format has only labels, which also serve as the stored values.
     */
    private String[] lockScreenTypeLabels;
    private String[] lockScreenTypeValues;
    private String[] temperatureUnitLabels;
    private String[] temperatureUnitValues;
    private String[] windSpeedLabels;
    private String[] windSpeedValues;
    private String[] pressureLabels;
    private String[] pressureValues;
    private String[] precipitationLabels;
    private String[] precipitationValues;
    private String[] timeFormatLabels;

    /**
     * Positions in those arrays. Each dialog resets its index from the stored preference before
     * showing, and the selection callback overwrites it on every tap. If a stored value matches no
     * entry, the index keeps its last value, which starts at 0.
     */
    private int lockScreenIndex = 0;
    private int temperatureIndex = 0;
    private int windSpeedIndex = 0;
    private int pressureIndex = 0;
    private int precipitationIndex = 0;
    private int timeFormatIndex = 0;
    private int notificationIndex = 0;

    @Override
    protected ViewGroup getAdContainer() {
        return llAdsContainer;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // super has already popped any fragment, so an empty back stack means the alerts fragment
        // is gone and the settings title is put back.
        if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
            Objects.requireNonNull(getSupportActionBar()).setTitle(getString(R.string.lbl_settings));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        ButterKnife.bind(this);
        context = this;
        setSupportActionBar(toolbar);
        // requireNonNull fails fast if setSupportActionBar did not install the toolbar; the next
        // line relies on the same check.
        Objects.requireNonNull(getSupportActionBar()).setTitle(getString(R.string.lbl_settings));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // These arrays must be ready before updateDailyNotificationStatus and
        // restoreLockScreenType below, which index them.
        lockScreenTypeLabels = WeatherUtils.getUnlockTypeLabels(context);
        lockScreenTypeValues = WeatherUtils.getUnlockTypeValues();

        temperatureUnitLabels = WeatherUtils.getTemperatureUnitLabels(context);
        temperatureUnitValues = WeatherUtils.getTemperatureUnitValues();

        windSpeedLabels = WeatherUtils.getWindSpeedLabels(context);
        windSpeedValues = WeatherUtils.getWindSpeedValues();

        pressureLabels = WeatherUtils.getPressureLabels(context);
        pressureValues = WeatherUtils.getPressureValues();

        precipitationLabels = WeatherUtils.getPrecipitationLabels(context);
        precipitationValues = WeatherUtils.getPrecipitationValues();
        timeFormatLabels = WeatherUtils.getTimeFormatLabels();

        // The view is attached before loadSettings, so any SettingsView callbacks made during
        // loading reach this activity.
        presenter = new SettingsPresenter(this);
        presenter.attach(this);
        presenter.loadSettings();

        updateDailyNotificationStatus();
        restoreLockScreenType();

        // Only the dark setting replaces the background; otherwise ivBackground keeps what the
        // layout gives it.
        if (PrefUtils.getBoolean(context, ".DARK_BACKGROUND_ENABLE", false)) {
            WeatherUtils.loadBackground(context, R.drawable.bg_dark, ivBackground);
        }
    }

    @Override
    protected void onDestroy() {
        // The presenter is detached and open dialogs are closed before the activity finishes
        // tearing down.
        presenter.detach();
        // Both dialog fields stay null until their dialog is first opened, hence the null checks
        // before dismissing.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        if (locationsDialog != null && locationsDialog.isShowing()) {
            locationsDialog.dismiss();
        }
        super.onDestroy();
    }

    @OnClick(R.id.btn_severe_alerts_setting)
    void onSevereAlertsSetting() {
        // The title is switched before the fragment is added to the back stack; onBackPressed
        // restores it once the stack empties.
        Objects.requireNonNull(getSupportActionBar()).setTitle(R.string.pref_alerts);
        FragmentUtils.add(getSupportFragmentManager(), AlertsSettingFragment.newInstance(), R.id.fr_fragment_container, true, R.anim.fade_in, R.anim.fade_out);
    }

    @OnClick(R.id.btn_daily_notifications_setting)
    void onSettingDailyNotification() {
        Intent intent = new Intent(context, SettingDailyNotificationActivity.class);
        startActivity(intent);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Routes the toolbar's up arrow through onBackPressed, so the fragment pop and title reset
        // happen there too.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    public void onNotificationsLoaded(ArrayList<LocationItem> notifications) {
        // The list is updated in place rather than replaced, because LocationsAdapter instances
        // hold this same list reference.
        this.notifications.clear();
        this.notifications.addAll(notifications);
        // The adapter exists only after the locations dialog has been opened once; before that the
        // data just waits in the list.
        if (locationsAdapter != null)
            locationsAdapter.notifyDataSetChanged();
    }

    @Override
    public void updateDailyNotificationStatus() {
        // Besides the on/off label, this re-runs restoreUnitSelections, so every unit row is
        // refreshed along with it.
        tvDailyNotificationStatus.setText((SettingsPreferences.isDailyNotificationEnabled(context) ? context.getString(R.string.lbl_on) : context.getString(R.string.lbl_off)));
        restoreUnitSelections();
    }

    @Override
    public void setOngoingNotificationStatus(String text) {
        tvInformationOnStatusBar.setText(text);
    }

    @Override
    public void onLocationDisplayed(String name, long id) {
        // Only the name is shown; the id is not used here.
        tvLocationDisplayed.setText(name);
    }

    /**
     * For each unit, finds the position of the stored value in its value array and shows the label
     * at that position. Example: if the stored temperature unit equals temperatureUnitValues[1],
     * temperatureIndex becomes 1 and the row shows temperatureUnitLabels[1].
     */
    private void restoreUnitSelections() {
        for (int i = 0; i < temperatureUnitValues.length; i++) {
            if (temperatureUnitValues[i].equals(SettingsPreferences.getTemperatureUnit(context))) {
                temperatureIndex = i;
                break;
            }
        }
        tvTemperatureUnit.setText(temperatureUnitLabels[temperatureIndex]);

        for (int i = 0; i < windSpeedValues.length; i++) {
            if (windSpeedValues[i].equals(SettingsPreferences.getWindSpeedUnit(context))) {
                windSpeedIndex = i;
                break;
            }
        }
        tvWindSpeedUnit.setText(windSpeedLabels[windSpeedIndex]);

        for (int i = 0; i < pressureValues.length; i++) {
            if (pressureValues[i].equals(SettingsPreferences.getPressureUnit(context))) {
                pressureIndex = i;
                break;
            }
        }
        tvPressureUnit.setText(pressureLabels[pressureIndex]);

        for (int i = 0; i < precipitationValues.length; i++) {
            if (precipitationValues[i].equals(SettingsPreferences.getPrecipitationUnit(context))) {
                precipitationIndex = i;
                break;
            }
        }
        tvPrecipitationUnit.setText(precipitationLabels[precipitationIndex]);

        // Time format is matched against the label texts, since the stored value is a label.
        for (int i = 0; i < timeFormatLabels.length; i++) {
            if (timeFormatLabels[i].equals(SettingsPreferences.getTimeFormat(context))) {
                timeFormatIndex = i;
                break;
            }
        }
        tvTimeUnit.setText(timeFormatLabels[timeFormatIndex]);
    }

    @OnClick(R.id.btn_daily_notification_unlock_type)
    void showDialogChangeLockScreenType() {
        // Ignores the tap while another choice dialog is open.
        if ((dialog != null) && dialog.isShowing())
            return;

        String lockId = SettingsPreferences.getUnlockType(this);

        for (int i = 0; i < lockScreenTypeValues.length; i++) {
            if (lockScreenTypeValues[i].equals(lockId)) {
                lockScreenIndex = i;
                break;
            }
        }

        MaterialDialog.Builder builder = new MaterialDialog.Builder(context);
        builder.items(lockScreenTypeLabels);
        // Returning true accepts each tap as the selection, which is just recorded in the index
        // field.
        builder.itemsCallbackSingleChoice(lockScreenIndex, (dlg, view, which, currentText) -> {
            lockScreenIndex = which;
            return true;
        });
        // Makes the callback fire on every tap instead of only on confirmation, so the index is
        // current when Done is pressed. On Cancel nothing is written, and the next opening
        // re-reads the index from preferences.
        builder.alwaysCallSingleChoiceCallback();

        builder.negativeText(context.getString(R.string.lbl_cancel));
        builder.positiveText(context.getString(R.string.lbl_done));
        // Done stores the unlock type directly in SettingsPreferences, unlike the unit rows, which
        // go through the presenter.
        builder.onPositive((dlg, action) -> {
            tvUnlockStyle.setText(lockScreenTypeLabels[lockScreenIndex]);
            SettingsPreferences.setUnlockType(this, lockScreenTypeValues[lockScreenIndex]);
        });

        dialog = builder.build();
        dialog.show();
    }

    @OnClick(R.id.btn_precipitation_unit)
    void showDialogChangePrecipitationUnit() {
        if ((dialog != null) && dialog.isShowing())
            return;

        for (int i = 0; i < precipitationValues.length; i++) {
            if (precipitationValues[i].equals(SettingsPreferences.getPrecipitationUnit(context))) {
                precipitationIndex = i;
                break;
            }
        }

        MaterialDialog.Builder builder = new MaterialDialog.Builder(context);
        builder.items(precipitationLabels);
        builder.itemsCallbackSingleChoice(precipitationIndex, (dlg, view, which, currentText) -> {
            precipitationIndex = which;
            return true;
        });
        builder.alwaysCallSingleChoiceCallback();

        // set dialog actions
        builder.negativeText(context.getString(R.string.lbl_cancel));
        builder.positiveText(context.getString(R.string.lbl_done));
        builder.onPositive((dlg, action) -> {
            tvPrecipitationUnit.setText(precipitationLabels[precipitationIndex]);
            // The row text is set first, then the value at the same index is written through the
            // presenter.
            presenter.setPrecipitationUnit(precipitationValues[precipitationIndex]);
        });

        dialog = builder.build();
        dialog.show();
    }

    @OnClick(R.id.btn_pressure_unit)
    void showDialogChangePressureUnit() {
        if ((dialog != null) && dialog.isShowing())
            return;

        for (int i = 0; i < pressureValues.length; i++) {
            if (pressureValues[i].equals(SettingsPreferences.getPressureUnit(context))) {
                pressureIndex = i;
                break;
            }
        }

        MaterialDialog.Builder builder = new MaterialDialog.Builder(context);
        builder.items(pressureLabels);
        builder.itemsCallbackSingleChoice(pressureIndex, (dlg, view, which, currentText) -> {
            pressureIndex = which;
            return true;
        });
        builder.alwaysCallSingleChoiceCallback();

        // set dialog actions
        builder.negativeText(context.getString(R.string.lbl_cancel));
        builder.positiveText(context.getString(R.string.lbl_done));
        builder.onPositive((dlg, action) -> {
            tvPressureUnit.setText(pressureLabels[pressureIndex]);
            presenter.setPressureUnit(pressureValues[pressureIndex]);
        });

        dialog = builder.build();
        dialog.show();
    }

    @OnClick(R.id.btn_temperature_unit)
    void showDialogChangeTempUnit() {
        if ((dialog != null) && dialog.isShowing())
            return;


        for (int i = 0; i < temperatureUnitValues.length; i++) {
            if (temperatureUnitValues[i].equals(SettingsPreferences.getTemperatureUnit(context))) {
                temperatureIndex = i;
                break;
            }
        }

        MaterialDialog.Builder builder = new MaterialDialog.Builder(context);
        builder.items(temperatureUnitLabels);
        builder.itemsCallbackSingleChoice(temperatureIndex, (dlg, view, which, currentText) -> {
            temperatureIndex = which;
            return true;
        });
        builder.alwaysCallSingleChoiceCallback();

        // set dialog actions
        builder.negativeText(context.getString(R.string.lbl_cancel));
        builder.positiveText(context.getString(R.string.lbl_done));
        builder.onPositive((dlg, action) -> {
            tvTemperatureUnit.setText(temperatureUnitLabels[temperatureIndex]);
            presenter.setTemperatureUnit(temperatureUnitValues[temperatureIndex]);
            // The temperature choice is also written under the ".TEMPERATURE_FORMAT" PrefUtils key
            // and widgets are told to update, which no other unit row does.
            PrefUtils.putString(context, ".TEMPERATURE_FORMAT", temperatureUnitValues[temperatureIndex]);
            WidgetServiceController.updateWidgets(context);
        });

        dialog = builder.build();
        dialog.show();
    }

    @OnClick(R.id.btn_time_format)
    void showDialogChangeTimeFormatType() {
        if ((dialog != null) && dialog.isShowing())
            return;

        for (int i = 0; i < timeFormatLabels.length; i++) {
            if (timeFormatLabels[i].equals(SettingsPreferences.getTimeFormat(context))) {
                timeFormatIndex = i;
                break;
            }
        }

        MaterialDialog.Builder builder = new MaterialDialog.Builder(context);
        builder.items(timeFormatLabels);
        builder.itemsCallbackSingleChoice(timeFormatIndex, (dlg, view, which, currentText) -> {
            timeFormatIndex = which;
            return true;
        });
        builder.alwaysCallSingleChoiceCallback();

        // set dialog actions
        builder.negativeText(context.getString(R.string.lbl_cancel));
        builder.positiveText(context.getString(R.string.lbl_done));
        builder.onPositive((dlg, action) -> {
            tvTimeUnit.setText(timeFormatLabels[timeFormatIndex]);
            // The label itself is passed as the time format, matching how it is compared when
            // restoring.
            presenter.setTimeFormat(timeFormatLabels[timeFormatIndex]);
        });

        dialog = builder.build();
        dialog.show();
    }

    @OnClick(R.id.btn_wind_speed_unit)
    void showDialogChangeWindSpeedUnit() {
        if ((dialog != null) && dialog.isShowing())
            return;

        for (int i = 0; i < windSpeedValues.length; i++) {
            if (windSpeedValues[i].equals(SettingsPreferences.getWindSpeedUnit(context))) {
                windSpeedIndex = i;
                break;
            }
        }

        MaterialDialog.Builder builder = new MaterialDialog.Builder(context);
        builder.items(windSpeedLabels);
        builder.itemsCallbackSingleChoice(windSpeedIndex, (dlg, view, which, currentText) -> {
            windSpeedIndex = which;
            return true;
        });
        builder.alwaysCallSingleChoiceCallback();

        // set dialog actions
        builder.negativeText(context.getString(R.string.lbl_cancel));
        builder.positiveText(context.getString(R.string.lbl_done));
        builder.onPositive((dlg, action) -> {
            tvWindSpeedUnit.setText(windSpeedLabels[windSpeedIndex]);
            presenter.setWindSpeedUnit(windSpeedValues[windSpeedIndex]);
        });

        dialog = builder.build();
        dialog.show();
    }

    @OnClick(R.id.btn_information_ongoing_notification)
    public void showDialogChooseInformationOngoingNotification() {
        if ((dialog != null) && dialog.isShowing())
            return;

        String info = SettingsPreferences.getOngoingNotificationAppearance(context);
        // Any stored value other than "conditions" maps to the first entry.
        notificationIndex = 0;
        if (info.equals("conditions")) {
            notificationIndex = 1;
        }

        MaterialDialog.Builder builder = new MaterialDialog.Builder(context);
        builder.items(R.array.information_notification_entries_list_preference);
        builder.itemsCallbackSingleChoice(notificationIndex, (dlg, view, which, currentText) -> {
            notificationIndex = which;
            return true;
        });
        builder.alwaysCallSingleChoiceCallback();

        // set dialog actions
        builder.negativeText(R.string.lbl_cancel);
        builder.positiveText(R.string.lbl_done);
        builder.onPositive((dlg, action) -> {
            // The entry-values array must be in the same order as the entries shown, so
            // notificationIndex picks the matching value.
            String[] appearance = context.getResources().getStringArray(R.array.information_notification_entryvalues_list_preference);
            String select = appearance[notificationIndex];
            // Choosing the value already stored leaves preferences and the notification untouched.
            if (select.equals(info)) {
                return;
            }
            // The stored text is one of two fixed strings chosen by whether the index is 0, not
            // copied from the array.
            if (notificationIndex == 0)
                SettingsPreferences.setOngoingNotificationAppearance(context, "temperature");
            else
                SettingsPreferences.setOngoingNotificationAppearance(context, "conditions");
            // After a change, the presenter is asked to refresh the ongoing notification and the
            // scheduler updates it.
            presenter.refreshOngoingNotification();
            NotificationScheduler.updateNotification(context);
        });

        dialog = builder.build();
        dialog.show();
    }

    @OnClick(R.id.btn_location_display)
    void showDialogSelectLocations() {
        if ((locationsDialog != null) && locationsDialog.isShowing())
            return;

        // A new adapter is built each time the dialog opens, over the shared notifications list.
        // Picking a location shows its name, passes its id to the presenter, refreshes the ongoing
        // notification only when it is enabled, then closes the dialog.
        locationsAdapter = new LocationsAdapter(context, notifications, (address, id) -> {
            onLocationDisplayed(address, id);
            presenter.updateLocations(id);
            if (SettingsPreferences.isOngoingNotificationEnabled(context))
                NotificationScheduler.updateNotification(context.getApplicationContext());

            if (locationsDialog != null && locationsDialog.isShowing())
                locationsDialog.dismiss();
        });

        // Inflated without a parent because MaterialDialog hosts it as the custom view.
        View view = LayoutInflater.from(context).inflate(R.layout.subview_select_locations, null);
        RecyclerView rvSelectedLocations = view.findViewById(R.id.rv_select_locations);
        rvSelectedLocations.setLayoutManager(new LinearLayoutManager(context));
        rvSelectedLocations.setItemAnimator(new DefaultItemAnimator());
        rvSelectedLocations.setAdapter(locationsAdapter);

        MaterialDialog.Builder locationsDialogBuilder = new MaterialDialog.Builder(context);
        locationsDialogBuilder.title(context.getString(R.string.lbl_set_locations).trim());
        // false is the wrapInScrollView flag, left off because the RecyclerView scrolls by itself.
        locationsDialogBuilder.customView(view, false);

        locationsDialog = locationsDialogBuilder.build();
        locationsDialog.show();
    }

    /**
     * Runs once from onCreate to show the stored unlock type; unlike restoreUnitSelections, it is
     * not called from updateDailyNotificationStatus.
     */
    private void restoreLockScreenType() {
        String lockId = SettingsPreferences.getUnlockType(this);
        for (int i = 0; i < lockScreenTypeValues.length; i++) {
            if (lockScreenTypeValues[i].equals(lockId)) {
                lockScreenIndex = i;
                break;
            }
        }
        // Falls back to the current lockScreenIndex, 0 on first run, when no stored value matches.
        tvUnlockStyle.setText(lockScreenTypeLabels[lockScreenIndex]);
    }
}
