/*
 * Connects SettingDailyNotificationActivity's annotated fields and click handlers to the inflated
 * layout, doing for ButterKnife.bind(this) what the ButterKnife library expects of a binding
 * class. The constructor looks up each view by ID, stores it in the matching activity field and
 * attaches debouncing click listeners that call the activity's @OnClick methods. It keeps the
 * clickable views so that unbind can detach their listeners and null out both the activity fields
 * and its own references. The constructor runs first, and unbind may run at most once.
 */
package com.studio.weather.ui.dailynotification;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.storevn.weather.pro.R;

public class SettingDailyNotificationActivity_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and cleared by unbind; null means unbind has already run.
   */
  private SettingDailyNotificationActivity target;

  /**
   * The clickable views are kept only so that unbind can remove their listeners.
   */
  private View viewBack;

  private View viewSettingMorningTime;

  private View viewSettingAfternoonTime;

  private View viewMorningLocation;

  private View viewAfternoonLocation;

  public SettingDailyNotificationActivity_ViewBinding(final SettingDailyNotificationActivity target,
      View source) {
    this.target = target;

    View view;
    // Each required lookup fails, naming the quoted field, when the ID is missing or the view is
    // not of the given class, so the layout and the fields must match.
    target.switchDailyNotification = Utils.findRequiredViewAsType(source, R.id.switch_daily_notification, "field 'switchDailyNotification'", SwitchCompat.class);
    target.tvMorningTime = Utils.findRequiredViewAsType(source, R.id.tv_morning_time, "field 'tvMorningTime'", TextView.class);
    target.viewMorningDisable = Utils.findRequiredViewAsType(source, R.id.view_morning_disable, "field 'viewMorningDisable'", TextView.class);
    target.tvAfternoonTime = Utils.findRequiredViewAsType(source, R.id.tv_afternoon_time, "field 'tvAfternoonTime'", TextView.class);
    target.viewAfternoonDisable = Utils.findRequiredViewAsType(source, R.id.view_afternoon_disable, "field 'viewAfternoonDisable'", TextView.class);
    target.scrollView = Utils.findRequiredViewAsType(source, R.id.scrollView, "field 'scrollView'", ScrollView.class);
    target.llAdsContainer = Utils.findRequiredViewAsType(source, R.id.ll_ads_container, "field 'llAdsContainer'", LinearLayout.class);
    target.ivBackground = Utils.findRequiredViewAsType(source, R.id.iv_background, "field 'ivBackground'", ImageView.class);
    // Views bound only to click methods are fetched without a cast; the string names the method
    // for the error message.
    view = Utils.findRequiredView(source, R.id.btn_back, "method 'onBack'");
    viewBack = view;
    // DebouncingOnClickListener drops a click that arrives before it re-enables after the previous
    // one, so a rapid double tap runs the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBack();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_setting_morning_time, "method 'onSettingMorningTime'");
    viewSettingMorningTime = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSettingMorningTime();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_setting_afternoon_time, "method 'onSettingAfternoonTime'");
    viewSettingAfternoonTime = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSettingAfternoonTime();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_morning_location, "method 'onSettingMorningLocations'");
    viewMorningLocation = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSettingMorningLocations();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_afternoon_location, "method 'onSettingAfternoonLocations'");
    viewAfternoonLocation = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSettingAfternoonLocations();
      }
    });
  }

  @Override
  public void unbind() {
    SettingDailyNotificationActivity target = this.target;
    // A second unbind throws instead of running again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this, any activity code that touches these fields sees null.
    target.switchDailyNotification = null;
    target.tvMorningTime = null;
    target.viewMorningDisable = null;
    target.tvAfternoonTime = null;
    target.viewAfternoonDisable = null;
    target.scrollView = null;
    target.llAdsContainer = null;
    target.ivBackground = null;

    // Each listener is detached before its reference is dropped, so these views no longer call
    // into the activity.
    viewBack.setOnClickListener(null);
    viewBack = null;
    viewSettingMorningTime.setOnClickListener(null);
    viewSettingMorningTime = null;
    viewSettingAfternoonTime.setOnClickListener(null);
    viewSettingAfternoonTime = null;
    viewMorningLocation.setOnClickListener(null);
    viewMorningLocation = null;
    viewAfternoonLocation.setOnClickListener(null);
    viewAfternoonLocation = null;
  }
}
