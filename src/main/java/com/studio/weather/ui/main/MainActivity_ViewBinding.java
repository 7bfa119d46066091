/*
 * Finds each of MainActivity's views in the source view by id and assigns it to the matching
 * field. Utils.findRequiredView fails when a view is missing, and the description string names the
 * field in that error. It also sets debounced click listeners on the progress bar and the alert
 * view, and both listeners call fakeClickProgress. unbind clears every field and listener, and it
 * may run only once.
 */
package com.studio.weather.ui.main;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.drawerlayout.widget.DrawerLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.storevn.weather.pro.R;
import com.studio.weather.ui.custom.CirclePageIndicator;
import com.studio.weather.ui.custom.CustomViewPager;

/**
 * Connects MainActivity's fields and click handler to the views in activity_main. unbind reverses
 * every assignment.
 */
public class MainActivity_ViewBinding implements Unbinder {
  /**
   * Becomes null in unbind; a second unbind uses this to detect that the bindings are already
   * cleared.
   */
  private MainActivity target;

  /**
   * These views are kept so that unbind can take their click listeners off again.
   */
  private View progressBarView;
  private View alertView;

  public MainActivity_ViewBinding(MainActivity target, View source) {
    this.target = target;

    View view;
    target.drawerLayout = Utils.findRequiredViewAsType(source, R.id.drawer_layout, "field 'drawerLayout'", DrawerLayout.class);
    target.circlePageIndicator = Utils.findRequiredViewAsType(source, R.id.circle_page_indicator, "field 'circlePageIndicator'", CirclePageIndicator.class);
    target.viewPagerAddresses = Utils.findRequiredViewAsType(source, R.id.view_pager_addresses, "field 'viewPagerAddresses'", CustomViewPager.class);
    target.llAdsBanner = Utils.findRequiredViewAsType(source, R.id.ll_adview_banner, "field 'llAdsBanner'", LinearLayout.class);
    target.mBottomNavigation = Utils.findRequiredViewAsType(source, R.id.bottom_navigation, "field 'mBottomNavigation'", BottomNavigationView.class);
    target.ivBackgroundPermission = Utils.findRequiredView(source, R.id.iv_background_permission, "field 'ivBackgroundPermission'");
    target.viewMain = Utils.findRequiredView(source, R.id.view_main, "field 'viewMain'");
    target.frSplash = Utils.findRequiredViewAsType(source, R.id.fr_splash, "field 'frSplash'", FrameLayout.class);
    target.frNavigationMenu = Utils.findRequiredViewAsType(source, R.id.fr_navigation_menu, "field 'frNavigationMenu'", FrameLayout.class);
    target.frRadar = Utils.findRequiredViewAsType(source, R.id.fr_radar, "field 'frRadar'", FrameLayout.class);
    // The description names the handler method, so the error says what needed this view.
    view = Utils.findRequiredView(source, R.id.progress_bar, "method 'fakeClickProgress'");
    progressBarView = view;
    // DebouncingOnClickListener drops rapid repeat clicks, so a double tap calls the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.fakeClickProgress();
      }
    });
    // The alert view gets the same handler as the progress bar, so a tap on either goes to
    // fakeClickProgress.
    view = Utils.findRequiredView(source, R.id.tl_alert, "method 'fakeClickProgress'");
    alertView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.fakeClickProgress();
      }
    });
  }

  @Override
  public void unbind() {
    MainActivity target = this.target;
    // A repeated unbind throws here instead of dereferencing the views that are already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.drawerLayout = null;
    target.circlePageIndicator = null;
    target.viewPagerAddresses = null;
    target.llAdsBanner = null;
    target.mBottomNavigation = null;
    target.ivBackgroundPermission = null;
    target.viewMain = null;
    target.frSplash = null;
    target.frNavigationMenu = null;
    target.frRadar = null;

    // Removing the listeners drops their references to the former target.
    progressBarView.setOnClickListener(null);
    progressBarView = null;
    alertView.setOnClickListener(null);
    alertView = null;
  }
}
