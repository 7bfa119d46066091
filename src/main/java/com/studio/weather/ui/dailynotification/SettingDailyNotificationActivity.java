/*
 * Screen for the daily weather notification: an on/off switch, a morning time and an afternoon
 * time, and a set of locations for each slot. onCreate creates a DailyNotificationPresenter, which
 * fills this view through the DailyNotificationView setters, and every user change is sent back to
 * it for saving. The flags isMorningTime and isMorningLocation tell the reused time picker and
 * location dialog which slot they serve, and each button handler sets its flag before opening the
 * dialog. The cached DailyNotification objects and location lists hold what was last loaded or
 * picked, and they seed the dialogs.
 */
package com.studio.weather.ui.dailynotification;

import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import common.utils.PrefUtils;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.storevn.weather.pro.R;
import com.studio.weather.data.models.DailyNotification;
import com.studio.weather.core.base.BaseActivity;
import com.studio.weather.utils.WeatherUtils;
import com.studio.weather.permission.PermissionHelper;
import com.studio.weather.utils.notification.ReminderScheduler;
import com.studio.weather.ui.dailynotification.adapter.LocationAdapter;
import com.studio.weather.ui.dailynotification.model.LocationItem;

import java.util.ArrayList;

public class SettingDailyNotificationActivity extends BaseActivity implements DailyNotificationView {
    @BindView(R.id.tv_morning_time)
    TextView tvMorningTime;
    @BindView(R.id.tv_afternoon_time)
    TextView tvAfternoonTime;
    @BindView(R.id.view_morning_disable)
    TextView viewMorningDisable;
    @BindView(R.id.view_afternoon_disable)
    TextView viewAfternoonDisable;
    @BindView(R.id.switch_daily_notification)
    SwitchCompat switchDailyNotification;
    @BindView(R.id.scrollView)
    ScrollView scrollView;
    @BindView(R.id.ll_ads_container)
    LinearLayout llAdsContainer;
    @BindView(R.id.iv_background)
    ImageView ivBackground;

    private Context context;

    private DailyNotificationPresenter presenter;
    private MaterialDialog locationDialog;
    private LocationAdapter locationAdapter;
    private TimePickerDialog timePickerDialog;

    /**
     * Read inside the time picker callback to choose the allowed hour range and the save target,
     * and read again when the title is set.
     */
    private boolean isMorningTime = true;
    /**
     * Chooses which list the location dialog edits and which save runs when Set is tapped.
     */
    private boolean isMorningLocation = true;
    /**
     * False until the presenter calls setTwentyFourHourFormat during loadSettings. The time
     * setters and the picker read it.
     */
    private boolean is24HourFormat = false;

    /**
     * Hold the times shown last, so each picker opens at the current value for its slot.
     */
    private DailyNotification morningNotification = new DailyNotification();
    private DailyNotification afternoonNotification = new DailyNotification();
    /**
     * These same list objects are handed to LocationAdapter and later saved, so the setters
     * replace their contents instead of reassigning the fields.
     */
    private ArrayList<LocationItem> morningLocations = new ArrayList<>();
    private ArrayList<LocationItem> afternoonLocations = new ArrayList<>();

    /**
     * A tap while the dialog is open does nothing. Otherwise a new adapter and dialog are built
     * each time, for the slot named by isMorningLocation.
     */
    private void showDialogSelectLocations() {
        if (locationDialog != null && locationDialog.isShowing()) {
            return;
        }

        if (isMorningLocation) {
            locationAdapter = new LocationAdapter(context, morningLocations);
        } else {
            locationAdapter = new LocationAdapter(context, afternoonLocations);
        }

        View dialogView = LayoutInflater.from(context).inflate(R.layout.subview_select_locations, null);
        RecyclerView recyclerView = dialogView.findViewById(R.id.rv_select_locations);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(locationAdapter);

        // The title is the set-locations label, then " - ", then the Morning or Afternoon label,
        // with any edge spaces trimmed.
        StringBuilder stringBuilder = new StringBuilder(context.getString(R.string.lbl_set_locations));
        stringBuilder.append(" - ").append(isMorningLocation ? context.getString(R.string.lbl_morning) : context.getString(R.string.lbl_afternoon));

        MaterialDialog.Builder builder = new MaterialDialog.Builder(context);
        builder.title(stringBuilder.toString().trim());
        builder.customView(dialogView, false);
        builder.negativeText(context.getString(R.string.lbl_cancel));
        builder.positiveText(context.getString(R.string.lbl_set));
        builder.onNegative((dialog, which) -> presenter.loadLocations());
        builder.onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
                // The flag is read when Set is tapped, not when the dialog was built. Cancel saves
                // nothing and reloads the stored selection.
                if (isMorningLocation) {
                    presenter.saveMorningLocations(morningLocations);
                } else {
                    presenter.saveAfternoonLocations(afternoonLocations);
                }
            }
        });

        locationDialog = builder.build();
        locationDialog.show();
    }

    private void showNotificationPermissionDialog() {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(context);
        builder.content(context.getString(R.string.lbl_require_notification_enable));
        builder.negativeText(context.getString(R.string.lbl_cancel));
        builder.positiveText(context.getString(R.string.lbl_enable));
        // Only Enable opens the app settings. Cancel just closes the dialog and leaves the switch
        // off.
        builder.onPositive((dialog, which) -> {
            PermissionHelper.getInstance().openAppSettings(context);
        });
        builder.build().show();
    }

    /**
     * Ignored while a picker is already showing. The picker opens at the cached time of the given
     * slot, in 24-hour or 12-hour mode according to is24HourFormat.
     */
    private void showTimePickerDialog(DailyNotification dailyNotification) {
        if (timePickerDialog != null && timePickerDialog.isShowing()) {
            return;
        }

        timePickerDialog = new TimePickerDialog(context, (timePicker, hourOfDay, minute) -> {
            // Morning times must be before noon, afternoon times from noon on
            if (isMorningTime) {
                // Accepts 00:00 to 11:59. A pick of 12:30 only shows the message, and nothing is
                // displayed or saved.
                if (hourOfDay >= 12) {
                    String message = context.getString(R.string.lbl_alert_setting_morning_time);
                    if (!is24HourFormat) {
                        // In 12-hour mode, AM suffixes are added to the range text in the message.
                        // The escaped colon in each pattern matches a plain colon.
                        message = message.replaceAll("00\\:00", "00:00 AM").replaceAll("11\\:59", "11:59 AM");
                    }
                    showMessage(message);
                    return;
                }

                // The label and the cache are updated first, then the presenter stores the time
                // and reschedules.
                setMorningTime(hourOfDay, minute);
                presenter.saveMorningTime(hourOfDay, minute);
            } else {
                // Accepts 12:00 to 23:59. A pick of 9:15 only shows the message.
                if (hourOfDay < 12) {
                    String message = context.getString(R.string.lbl_alert_setting_afternoon_time);
                    if (!is24HourFormat) {
                        // The range becomes 00:00 PM and 11:59 PM, matching how setAfternoonTime
                        // shows the hours 12 and 23 in 12-hour mode.
                        message = message.replaceAll("12\\:00", "00:00 PM").replaceAll("23\\:59", "11:59 PM");
                    }
                    showMessage(message);
                    return;
                }

                setAfternoonTime(hourOfDay, minute);
                presenter.saveAfternoonTime(hourOfDay, minute);
            }
        }, dailyNotification.hours, dailyNotification.minutes, is24HourFormat);
        timePickerDialog.setTitle(isMorningTime ? context.getString(R.string.lbl_morning) : context.getString(R.string.lbl_afternoon));
        timePickerDialog.show();
    }

    @OnClick(R.id.btn_back)
    void onBack() {
        this.onBackPressed();
    }

    @OnClick(R.id.btn_setting_morning_time)
    void onSettingMorningTime() {
        // The flag must be set before the picker opens, because the picker's callback reads it
        // later.
        isMorningTime = true;
        showTimePickerDialog(morningNotification);
    }

    @OnClick(R.id.btn_setting_afternoon_time)
    void onSettingAfternoonTime() {
        isMorningTime = false;
        showTimePickerDialog(afternoonNotification);
    }

    @OnClick(R.id.btn_morning_location)
    void onSettingMorningLocations() {
        // The flag must be set before the dialog is built, and it is read again when Set is
        // tapped.
        isMorningLocation = true;
        showDialogSelectLocations();
    }

    @OnClick(R.id.btn_afternoon_location)
    void onSettingAfternoonLocations() {
        isMorningLocation = false;
        showDialogSelectLocations();
    }

    @Override
    protected ViewGroup getAdContainer() {
        return llAdsContainer;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_daily_notification);
        ButterKnife.bind(this);
        context = SettingDailyNotificationActivity.this;

        // The presenter is attached and loads the settings before the switch listener exists, so
        // the setChecked calls made while loading neither save nor reschedule anything.
        presenter = new DailyNotificationPresenter(context);
        presenter.attachView(this);
        presenter.loadSettings();

        // When the stored dark-background flag is true, the dark drawable is loaded into the
        // background image; otherwise the layout's own background stays.
        if (PrefUtils.getBoolean(context, ".DARK_BACKGROUND_ENABLE", false)) {
            WeatherUtils.loadBackground(context, R.drawable.bg_dark, ivBackground);
        }

        switchDailyNotification.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // When notifications are off at system level, the switch goes back off and the settings
            // dialog is offered instead.
            if (isChecked) {
                PermissionHelper permissionHelper = PermissionHelper.getInstance();
                if (!permissionHelper.areNotificationsEnabled(SettingDailyNotificationActivity.this)) {
                    // This setChecked(false) fires this listener again with false, which stores
                    // the disabled state and cancels reminders before this call returns.
                    buttonView.setChecked(false);
                    showNotificationPermissionDialog();
                    return;
                }
                // Reminders are scheduled here before the flag is stored, and
                // saveNotificationEnabled(true) below schedules them once more after storing it.
                ReminderScheduler.scheduleReminders(context);
            }
            // The disabled overlays are updated before the value is saved.
            setNotificationEnabled(isChecked);
            presenter.saveNotificationEnabled(isChecked);
        });
    }

    @Override
    protected void onDestroy() {
        // The presenter is torn down before the activity's own onDestroy runs.
        presenter.onDestroy();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 1009 is handled here. Notifications enabled at that point turn the
        // switch on, which saves it. Otherwise a toast is shown and the stored value is left as it
        // was.
        if (requestCode == 1009) {
            if (PermissionHelper.getInstance().areNotificationsEnabled(context)) {
                switchDailyNotification.setChecked(true);
            } else {
                WeatherUtils.showToast(context, context.getString(R.string.lbl_alert_push_notification_disable));
            }
        }
        // super is called for every request code, 1009 included.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Caches the time for the next picker and shows it, with " AM" appended in 12-hour mode. The
     * hours are not converted, because morning hours run from 0 to 11. For 7:05 the text is
     * formatTwoDigits(7), ":", formatTwoDigits(5) and " AM".
     */
    @Override
    public void setMorningTime(int hours, int minutes) {
        morningNotification.hours = hours;
        morningNotification.minutes = minutes;
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(WeatherUtils.formatTwoDigits(hours));
        stringBuilder.append(":");
        stringBuilder.append(WeatherUtils.formatTwoDigits(minutes));
        if (!is24HourFormat) {
            stringBuilder.append(" AM");
        }
        tvMorningTime.setText(stringBuilder.toString().trim());
    }

    @Override
    public void setAfternoonTime(int hours, int minutes) {
        afternoonNotification.hours = hours;
        afternoonNotification.minutes = minutes;
        StringBuilder stringBuilder = new StringBuilder();
        // In 12-hour mode afternoon hours are shown as 00..11 PM
        stringBuilder.append(WeatherUtils.formatTwoDigits(is24HourFormat ? hours : hours - 12));
        stringBuilder.append(":");
        stringBuilder.append(WeatherUtils.formatTwoDigits(minutes));
        if (!is24HourFormat) {
            stringBuilder.append(" PM");
        }
        tvAfternoonTime.setText(stringBuilder.toString().trim());
    }

    @Override
    public void setTwentyFourHourFormat(boolean twentyFourHourFormat) {
        // Only stores the flag; labels already set are not redrawn, so this must be called before
        // the time setters.
        this.is24HourFormat = twentyFourHourFormat;
    }

    @Override
    public void setMorningLocations(ArrayList<LocationItem> morningLocations) {
        this.morningLocations.clear();
        this.morningLocations.addAll(morningLocations);
    }

    @Override
    public void setAfternoonLocations(ArrayList<LocationItem> afternoonLocations) {
        this.afternoonLocations.clear();
        this.afternoonLocations.addAll(afternoonLocations);
    }

    @Override
    public void setNotificationEnabled(boolean enabled) {
        if (enabled) {
            switchDailyNotification.setChecked(true);
            viewMorningDisable.setVisibility(View.GONE);
            viewAfternoonDisable.setVisibility(View.GONE);
        } else {
            switchDailyNotification.setChecked(false);
            viewMorningDisable.setVisibility(View.VISIBLE);
            viewAfternoonDisable.setVisibility(View.VISIBLE);
        }
    }
}
