/*
 * Connects SearchLocationActivity's annotated fields and handlers to the views of its layout, and
 * undoes that on unbind. The constructor looks up each view by id in the given source and casts it
 * where a typed field needs it. It stores the view in the activity and attaches listeners that
 * forward text changes and clicks to the activity's methods. The views that received listeners are
 * kept in fields so unbind can remove exactly those listeners, and unbind may run only once.
 */
package com.studio.weather.ui.search;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.storevn.weather.pro.R;

public class SearchLocationActivity_ViewBinding implements Unbinder {
  /**
   * The activity being bound. unbind sets it to null, which marks the binding as cleared.
   */
  private SearchLocationActivity target;

  /**
   * The search field and the watcher added to it are kept so unbind can remove that same watcher
   * instance.
   */
  private View viewEtSearch;

  private TextWatcher viewEtSearchTextWatcher;

  private View viewIvClose;

  private View viewBtnBackSearch;

  private View viewIvSearch;

  public SearchLocationActivity_ViewBinding(final SearchLocationActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView fails if the id is missing from the layout. The description string names
    // the field and method for that failure message.
    view = Utils.findRequiredView(source, R.id.et_search, "field 'etSearch' and method 'onTextChanged'");
    target.etSearch = Utils.castView(view, R.id.et_search, "field 'etSearch'", EditText.class);
    viewEtSearch = view;
    // Only onTextChanged is forwarded, with its arguments unchanged. The before and after
    // callbacks do nothing.
    viewEtSearchTextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        target.onTextChanged(s, start, before, count);
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable s) {
      }
    };
    ((TextView) view).addTextChangedListener(viewEtSearchTextWatcher);
    target.rvAddress = Utils.findRequiredViewAsType(source, R.id.rv_address, "field 'rvAddress'", RecyclerView.class);
    target.rvFamousCities = Utils.findRequiredViewAsType(source, R.id.rv_famous_cities, "field 'rvFamousCities'", RecyclerView.class);
    target.scrollFamousLocalCities = Utils.findRequiredViewAsType(source, R.id.scroll_famous_local_cities, "field 'scrollFamousLocalCities'", NestedScrollView.class);
    target.llAdsContainer = Utils.findRequiredViewAsType(source, R.id.ll_ads_container, "field 'llAdsContainer'", LinearLayout.class);
    target.tvNoAddressFound = Utils.findRequiredViewAsType(source, R.id.tv_no_address_found, "field 'tvNoAddressFound'", TextView.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'progressBar'", ProgressBar.class);
    view = Utils.findRequiredView(source, R.id.iv_close, "field 'ivClose' and method 'onCloseSearch'");
    target.ivClose = Utils.castView(view, R.id.iv_close, "field 'ivClose'", ImageView.class);
    viewIvClose = view;
    // Clicks are forwarded through DebouncingOnClickListener, which drops clicks that come too
    // soon after one already handled.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCloseSearch();
      }
    });
    target.ivDarkBackground = Utils.findRequiredViewAsType(source, R.id.iv_dark_background, "field 'ivDarkBackground'", ImageView.class);
    target.tvFamousCities = Utils.findRequiredViewAsType(source, R.id.tv_famous_cities, "field 'tvFamousCities'", TextView.class);
    // The back and search buttons have no field in the activity, so only the view is kept, for
    // unbind.
    view = Utils.findRequiredView(source, R.id.btn_back_search, "method 'onBack'");
    viewBtnBackSearch = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBack();
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_search, "method 'onSearch'");
    viewIvSearch = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSearch();
      }
    });
  }

  /**
   * A second call throws, because target is already null. Fields are nulled on the activity, and
   * each listener set in the constructor is removed from its view before that view reference is
   * dropped.
   */
  @Override
  public void unbind() {
    SearchLocationActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.etSearch = null;
    target.rvAddress = null;
    target.rvFamousCities = null;
    target.scrollFamousLocalCities = null;
    target.llAdsContainer = null;
    target.tvNoAddressFound = null;
    target.progressBar = null;
    target.ivClose = null;
    target.ivDarkBackground = null;
    target.tvFamousCities = null;

    ((TextView) viewEtSearch).removeTextChangedListener(viewEtSearchTextWatcher);
    viewEtSearchTextWatcher = null;
    viewEtSearch = null;
    viewIvClose.setOnClickListener(null);
    viewIvClose = null;
    viewBtnBackSearch.setOnClickListener(null);
    viewBtnBackSearch = null;
    viewIvSearch.setOnClickListener(null);
    viewIvSearch = null;
  }
}
