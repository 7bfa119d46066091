/*
 * Connects a SettingsActivity to its layout. The constructor looks up each view by id, stores
 * twelve of them in the activity's fields, and wires ten rows to activity methods, keeping each
 * clicked view in a field of its own. unbind undoes both and must run once, after the constructor,
 * since a second call throws. Between the two, the activity's fields point at live views and each
 * row's listener holds the activity.
 */
package com.studio.weather.ui.settings;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.storevn.weather.pro.R;

/**
 * Binds the settings screen's fields and row clicks, written by hand as ButterKnife's processor
 * would generate it.
 */
public class SettingsActivity_ViewBinding implements Unbinder {
  /**
   * Set in the constructor and nulled by unbind, which uses that null to detect a second call.
   */
  private SettingsActivity target;

  /**
   * Kept only so unbind can remove the listener from each clicked row; the activity has a field
   * for just one of these views.
   */
  private View viewLocationDisplay;
  private View viewSevereAlertsSetting;
  private View viewDailyNotificationsSetting;
  private View viewUnlockType;
  private View viewPrecipitationUnit;
  private View viewPressureUnit;
  private View viewTemperatureUnit;
  private View viewTimeFormat;
  private View viewWindSpeedUnit;
  private View viewInformationOngoingNotification;

  public SettingsActivity_ViewBinding(final SettingsActivity target, View source) {
    this.target = target;

    View view;
    // Each lookup throws if the id is missing or the view is not of the given class, and the
    // quoted text names the field in that error. A layout change therefore fails at bind time
    // rather than later.
    target.tvTemperatureUnit = Utils.findRequiredViewAsType(source, R.id.tv_temperature_unit, "field 'tvTemperatureUnit'", TextView.class);
    target.tvWindSpeedUnit = Utils.findRequiredViewAsType(source, R.id.tv_wind_speed_unit, "field 'tvWindSpeedUnit'", TextView.class);
    target.tvPressureUnit = Utils.findRequiredViewAsType(source, R.id.tv_pressure_unit, "field 'tvPressureUnit'", TextView.class);
    target.tvPrecipitationUnit = Utils.findRequiredViewAsType(source, R.id.tv_precipitation_unit, "field 'tvPrecipitationUnit'", TextView.class);
    target.tvTimeUnit = Utils.findRequiredViewAsType(source, R.id.tv_time_unit, "field 'tvTimeUnit'", TextView.class);
    target.tvDailyNotificationStatus = Utils.findRequiredViewAsType(source, R.id.tv_daily_notification_status, "field 'tvDailyNotificationStatus'", TextView.class);
    target.tvUnlockStyle = Utils.findRequiredViewAsType(source, R.id.tv_unlock_style, "field 'tvUnlockStyle'", TextView.class);
    target.tvInformationOnStatusBar = Utils.findRequiredViewAsType(source, R.id.tv_information_ongoing_notification, "field 'tvInformationOnStatusBar'", TextView.class);
    target.tvLocationDisplayed = Utils.findRequiredViewAsType(source, R.id.tv_location_displayed, "field 'tvLocationDisplayed'", TextView.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.ivBackground = Utils.findRequiredViewAsType(source, R.id.iv_background, "field 'ivBackground'", ImageView.class);
    target.llAdsContainer = Utils.findRequiredViewAsType(source, R.id.ll_ads_container, "field 'llAdsContainer'", LinearLayout.class);
    // This view has two roles: it is looked up once, then cast for the field and given the click
    // listener, so the description names both.
    view = Utils.findRequiredView(source, R.id.btn_location_display, "field 'btnLocationDisplay' and method 'showDialogSelectLocations'");
    target.btnLocationDisplay = Utils.castView(view, R.id.btn_location_display, "field 'btnLocationDisplay'", RelativeLayout.class);
    viewLocationDisplay = view;
    // DebouncingOnClickListener drops further clicks on debounced views until the main thread runs
    // its posted re-enable, so a fast double tap calls the method once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showDialogSelectLocations();
      }
    });
    // Rows with only a method binding have no activity field, but the view is still required, so a
    // missing id throws here.
    view = Utils.findRequiredView(source, R.id.btn_severe_alerts_setting, "method 'onSevereAlertsSetting'");
    viewSevereAlertsSetting = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSevereAlertsSetting();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_daily_notifications_setting, "method 'onSettingDailyNotification'");
    viewDailyNotificationsSetting = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSettingDailyNotification();
      }
    });
    // The id btn_daily_notification_unlock_type backs the field viewUnlockType and calls
    // showDialogChangeLockScreenType; the three names differ.
    view = Utils.findRequiredView(source, R.id.btn_daily_notification_unlock_type, "method 'showDialogChangeLockScreenType'");
    viewUnlockType = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showDialogChangeLockScreenType();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_precipitation_unit, "method 'showDialogChangePrecipitationUnit'");
    viewPrecipitationUnit = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showDialogChangePrecipitationUnit();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_pressure_unit, "method 'showDialogChangePressureUnit'");
    viewPressureUnit = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showDialogChangePressureUnit();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_temperature_unit, "method 'showDialogChangeTempUnit'");
    viewTemperatureUnit = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showDialogChangeTempUnit();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_time_format, "method 'showDialogChangeTimeFormatType'");
    viewTimeFormat = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showDialogChangeTimeFormatType();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_wind_speed_unit, "method 'showDialogChangeWindSpeedUnit'");
    viewWindSpeedUnit = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showDialogChangeWindSpeedUnit();
      }
    });
    // This row's id says information_ongoing_notification, while its text view field is
    // tvInformationOnStatusBar.
    view = Utils.findRequiredView(source, R.id.btn_information_ongoing_notification, "method 'showDialogChooseInformationOngoingNotification'");
    viewInformationOngoingNotification = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showDialogChooseInformationOngoingNotification();
      }
    });
  }

  @Override
  public void unbind() {
    // Copied to a local before clearing, so the activity's fields can still be nulled after
    // this.target is set to null.
    SettingsActivity target = this.target;
    // Guards against a second unbind, which would otherwise hit the nulled fields below.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the activity's fields stops it from holding views of a layout that is gone; reading
    // any of them after this yields null.
    target.tvTemperatureUnit = null;
    target.tvWindSpeedUnit = null;
    target.tvPressureUnit = null;
    target.tvPrecipitationUnit = null;
    target.tvTimeUnit = null;
    target.tvDailyNotificationStatus = null;
    target.tvUnlockStyle = null;
    target.tvInformationOnStatusBar = null;
    target.tvLocationDisplayed = null;
    target.toolbar = null;
    target.ivBackground = null;
    target.llAdsContainer = null;
    target.btnLocationDisplay = null;

    // Removing each listener drops the anonymous class that refers to the activity, and then the
    // stored view is released. The order within each pair matters, since the field is needed to
    // reach the view.
    viewLocationDisplay.setOnClickListener(null);
    viewLocationDisplay = null;
    viewSevereAlertsSetting.setOnClickListener(null);
    viewSevereAlertsSetting = null;
    viewDailyNotificationsSetting.setOnClickListener(null);
    viewDailyNotificationsSetting = null;
    viewUnlockType.setOnClickListener(null);
    viewUnlockType = null;
    viewPrecipitationUnit.setOnClickListener(null);
    viewPrecipitationUnit = null;
    viewPressureUnit.setOnClickListener(null);
    viewPressureUnit = null;
    viewTemperatureUnit.setOnClickListener(null);
    viewTemperatureUnit = null;
    viewTimeFormat.setOnClickListener(null);
    viewTimeFormat = null;
    viewWindSpeedUnit.setOnClickListener(null);
    viewWindSpeedUnit = null;
    viewInformationOngoingNotification.setOnClickListener(null);
    viewInformationOngoingNotification = null;
  }
}
