/*
 * Binds and clears the frWeatherDetails field of an AddressFragment: the constructor finds the
 * FrameLayout by id in the given view, and unbind sets the field back to null.
 */
package com.studio.weather.ui.main.weather;

import android.view.View;
import android.widget.FrameLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.storevn.weather.pro.R;

public class AddressFragment_ViewBinding implements Unbinder {
  private AddressFragment target;

  public AddressFragment_ViewBinding(AddressFragment target, View source) {
    this.target = target;

    target.frWeatherDetails = Utils.findRequiredViewAsType(source, R.id.fr_weather_details, "field 'frWeatherDetails'", FrameLayout.class);
  }

  @Override
  public void unbind() {
    AddressFragment target = this.target;
    // unbind may run only once; a second call finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.frWeatherDetails = null;
  }
}
