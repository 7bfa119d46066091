/*
 * Connects MyLocationActivity to its layout. The constructor finds each required view in `source`,
 * casts it and assigns it to the activity field, and attaches listeners that forward to the
 * activity's handlers. The six View fields keep the views that carry listeners, so unbind can
 * detach them. unbind clears the activity's fields and listeners and can run only once.
 */
package com.studio.weather.ui.mylocation;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.storevn.weather.pro.R;

public class MyLocationActivity_ViewBinding implements Unbinder {
  /**
   * Becomes null after unbind, which is how a second unbind is detected.
   */
  private MyLocationActivity target;

  private View checkBoxView;
  private View selectAllView;
  private View deleteView;
  private View editView;
  private View addLocationView;
  private View backView;

  public MyLocationActivity_ViewBinding(MyLocationActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws when the id is missing, and the description string names the field
    // and method for that error message.
    view = Utils.findRequiredView(source, R.id.cb_current_location, "field 'cbCurrentLocation' and method 'onCurrentLocation'");
    target.cbCurrentLocation = Utils.castView(view, R.id.cb_current_location, "field 'cbCurrentLocation'", AppCompatCheckBox.class);
    checkBoxView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton p0, boolean p1) {
        target.onCurrentLocation(p0, p1);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_select_all_location, "field 'ivSelectAllLocation' and method 'onSelectAllLocation'");
    target.ivSelectAllLocation = Utils.castView(view, R.id.iv_select_all_location, "field 'ivSelectAllLocation'", ImageView.class);
    selectAllView = view;
    // The debounced click listener drops extra clicks that arrive in quick succession, so rapid
    // taps do not select all twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSelectAllLocation();
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_delete_location_selected, "field 'ivDeleteLocationSelected' and method 'onDeleteLocationsSelected'");
    target.ivDeleteLocationSelected = Utils.castView(view, R.id.iv_delete_location_selected, "field 'ivDeleteLocationSelected'", ImageView.class);
    deleteView = view;
    // Debounced for the same reason, so one burst of taps opens at most one confirm flow.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDeleteLocationsSelected();
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_edit_my_location, "field 'ivEditMyLocation' and method 'onEditLocation'");
    target.ivEditMyLocation = Utils.castView(view, R.id.iv_edit_my_location, "field 'ivEditMyLocation'", ImageView.class);
    editView = view;
    // Each debounced click toggles edit mode once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onEditLocation();
      }
    });
    // Views without handlers are only assigned to fields, and no reference is kept here because
    // there is no listener to remove.
    target.rvMyLocation = Utils.findRequiredViewAsType(source, R.id.rv_my_location, "field 'rvMyLocation'", RecyclerView.class);
    target.llAdsContainer = Utils.findRequiredViewAsType(source, R.id.ll_ads_container, "field 'llAdsContainer'", LinearLayout.class);
    target.ivDarkBackground = Utils.findRequiredViewAsType(source, R.id.iv_dark_background, "field 'ivDarkBackground'", ImageView.class);
    target.ivAddLocation = Utils.findRequiredViewAsType(source, R.id.iv_add_location, "field 'ivAddLocation'", AppCompatImageView.class);
    target.tvAddLocation = Utils.findRequiredViewAsType(source, R.id.tv_add_location, "field 'tvAddLocation'", TextView.class);
    target.ivCurrentLocation = Utils.findRequiredViewAsType(source, R.id.iv_current_location, "field 'ivCurrentLocation'", ImageView.class);
    target.tvCurrentLocation = Utils.findRequiredViewAsType(source, R.id.tv_current_location, "field 'tvCurrentLocation'", TextView.class);
    target.ivBgToolbar = Utils.findRequiredViewAsType(source, R.id.iv_bg_toolbar, "field 'ivBgToolbar'", ImageView.class);
    target.ivBgLocation = Utils.findRequiredViewAsType(source, R.id.iv_bg_my_location, "field 'ivBgLocation'", ImageView.class);
    // The add-location row and the back button have handlers but no activity fields, so only their
    // listeners are wired.
    view = Utils.findRequiredView(source, R.id.ll_add_my_location, "method 'addLocation'");
    addLocationView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.addLocation();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_back_my_location, "method 'onBack'");
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBack();
      }
    });
  }

  @Override
  public void unbind() {
    MyLocationActivity target = this.target;
    // The target is cleared before anything else, so a repeated call throws instead of running
    // twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields stops the activity from holding on to views after unbinding.
    target.cbCurrentLocation = null;
    target.ivSelectAllLocation = null;
    target.ivDeleteLocationSelected = null;
    target.ivEditMyLocation = null;
    target.rvMyLocation = null;
    target.llAdsContainer = null;
    target.ivDarkBackground = null;
    target.ivAddLocation = null;
    target.tvAddLocation = null;
    target.ivCurrentLocation = null;
    target.tvCurrentLocation = null;
    target.ivBgToolbar = null;
    target.ivBgLocation = null;

    ((CompoundButton) checkBoxView).setOnCheckedChangeListener(null);
    checkBoxView = null;
    // Each stored view has its listener removed before its reference is dropped.
    selectAllView.setOnClickListener(null);
    selectAllView = null;
    deleteView.setOnClickListener(null);
    deleteView = null;
    editView.setOnClickListener(null);
    editView = null;
    addLocationView.setOnClickListener(null);
    addLocationView = null;
    backView.setOnClickListener(null);
    backView = null;
  }
}
