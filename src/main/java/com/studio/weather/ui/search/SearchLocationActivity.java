/*
 * Search screen for picking a place. Text typed in the field goes to a SearchLocationPresenter,
 * which answers through the SearchView methods with address matches, a no-internet notice or the
 * famous-city list. Emptying the field brings back the three-column famous-city grid, and typing
 * text swaps the grid for the address list. A tap in either list comes back through
 * onAddressSelected, which saves the address through the presenter and closes the screen. The
 * presenter is attached in onCreate and detached in onDestroy.
 */
package com.studio.weather.ui.search;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnTextChanged;

import com.afollestad.materialdialogs.MaterialDialog;
import common.utils.AppUtils;
import common.utils.PrefUtils;

import com.storevn.weather.pro.R;
import com.studio.weather.data.models.Address;
import com.studio.weather.data.models.FamousCity;
import com.studio.weather.core.base.BaseActivity;
import com.studio.weather.utils.WeatherUtils;
import com.studio.weather.ui.search.adapter.AddressSearchAdapter;
import com.studio.weather.ui.search.adapter.FamousCitiesAdapter;
import com.studio.weather.ui.search.models.AddressComponent;

import java.util.ArrayList;
import java.util.List;

public class SearchLocationActivity extends BaseActivity
        implements SearchView, OnAddressSelectedListener {

    @BindView(R.id.et_search)
    EditText etSearch;
    @BindView(R.id.rv_address)
    RecyclerView rvAddress;
    @BindView(R.id.rv_famous_cities)
    RecyclerView rvFamousCities;
    @BindView(R.id.scroll_famous_local_cities)
    NestedScrollView scrollFamousLocalCities;
    @BindView(R.id.ll_ads_container)
    LinearLayout llAdsContainer;
    @BindView(R.id.tv_no_address_found)
    TextView tvNoAddressFound;
    @BindView(R.id.progress_bar)
    ProgressBar progressBar;
    @BindView(R.id.iv_close)
    ImageView ivClose;
    @BindView(R.id.iv_dark_background)
    ImageView ivDarkBackground;
    @BindView(R.id.tv_famous_cities)
    TextView tvFamousCities;

    /**
     * Set to the activity itself in onCreate and used wherever a Context is needed.
     */
    private Context context;
    private SearchLocationPresenter presenter;
    private AddressSearchAdapter addressAdapter;
    /**
     * Passed to AddressSearchAdapter's constructor. showAddresses refills this same list object in
     * place rather than replacing it.
     */
    private ArrayList<AddressComponent> addresses = new ArrayList<>();
    private FamousCitiesAdapter famousCitiesAdapter;
    /**
     * Passed to FamousCitiesAdapter's constructor and refilled in place by showFamousCities.
     */
    private ArrayList<FamousCity> famousCities = new ArrayList<>();

    public MaterialDialog noInternetDialog;

    /**
     * Hands the layout's ad container to BaseActivity.
     */
    @Override
    protected ViewGroup getAdContainer() {
        return llAdsContainer;
    }

    @Override
    public void showProgress() {
        progressBar.setVisibility(View.VISIBLE);
    }

    /**
     * Runs on every edit. Each change is sent to the presenter, including the one that empties the
     * field, and the presenter's debounce delays it. The "no address" text is hidden until a fresh
     * result arrives. Emptying the field returns to the famous-city grid and clears the list at
     * once, so old matches do not stay under an empty field. showAddresses also hides the progress
     * bar.
     */
    @OnTextChanged(value = R.id.et_search)
    void onTextChanged(CharSequence s, int start, int before, int count) {
        presenter.submitQuery(etSearch.getText().toString().trim());
        setNoAddressVisible(false);

        if (etSearch.getText().toString().isEmpty()) {
            ivClose.setVisibility(View.GONE);

            scrollFamousLocalCities.setVisibility(View.VISIBLE);
            rvAddress.setVisibility(View.GONE);
            showAddresses(new ArrayList<>());
        } else {
            ivClose.setVisibility(View.VISIBLE);

            scrollFamousLocalCities.setVisibility(View.GONE);
            rvAddress.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The search button resubmits the current text through the same debounced path as typing, so
     * stored matches are tried before any remote search.
     */
    @OnClick(R.id.iv_search)
    void onSearch() {
        AppUtils.hideKeyboard(context, etSearch);
        presenter.submitQuery(etSearch.getText().toString().trim());
    }

    @OnClick(R.id.btn_back_search)
    void onBack() {
        finish();
    }

    /**
     * The "no address found" text shows only when asked and the field holds non-blank text. With a
     * blank field it is hidden whatever the argument. For example, clearing the field calls
     * showAddresses with an empty list, which asks for true but still hides it.
     */
    public void setNoAddressVisible(boolean noAddressVisible) {
        if (etSearch.getText().toString().trim().isEmpty()) {
            tvNoAddressFound.setVisibility(View.GONE);
            return;
        }

        if (noAddressVisible) {
            tvNoAddressFound.setVisibility(View.VISIBLE);
        } else {
            tvNoAddressFound.setVisibility(View.GONE);
        }
    }

    /**
     * Order matters here. Views must be bound before the list setup touches them, and the
     * presenter must be attached before loadFamousCities has a view to report to.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_location);

        ButterKnife.bind(this);
        context = this;
        presenter = new SearchLocationPresenter();
        presenter.attachView(this);

        setupAddressList();
        setupFamousCitiesList();
        setupSearchListener();

        // The presenter's constructor already ran loadFamousCities before attachView was called.
        // This call repeats it now that this activity is attached.
        presenter.loadFamousCities();

        Typeface typeface = Typeface.createFromAsset(context.getAssets(), "fonts/Sansation-Regular.ttf");
        etSearch.setTypeface(typeface);
    }

    /**
     * Unlike the search button, the keyboard's search action skips the debounce and the local
     * lookup. The presenter keeps the remote results only if the debounced path has already set
     * its latest query to the same trimmed text.
     */
    private void setupSearchListener() {
        // The keyboard's search action goes straight to the remote search
        etSearch.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                AppUtils.hideKeyboard(context, etSearch);
                if (presenter != null) {
                    presenter.searchRemote(etSearch.getText().toString().trim());
                }
                return true;
            }
            return false;
        });
    }

    /**
     * Besides wiring the address list, this applies the dark-background preference. When the
     * preference is set, the famous-cities heading turns white and the dark image is loaded;
     * otherwise the background image is cleared.
     */
    private void setupAddressList() {
        addressAdapter = new AddressSearchAdapter(context, addresses, this);

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(context);
        rvAddress.setLayoutManager(layoutManager);
        rvAddress.setItemAnimator(new DefaultItemAnimator());
        rvAddress.setAdapter(addressAdapter);

        if (PrefUtils.getBoolean(context, ".DARK_BACKGROUND_ENABLE", false)) {
            tvFamousCities.setTextColor(Color.WHITE);
            WeatherUtils.loadBackground(context,R.drawable.bg_dark, ivDarkBackground);
        } else {
            ivDarkBackground.setImageDrawable(null);
        }
    }

    /**
     * Famous cities are laid out three per row, and taps on them also come back to this activity.
     */
    private void setupFamousCitiesList() {
        famousCitiesAdapter = new FamousCitiesAdapter(context, famousCities, this);

        RecyclerView.LayoutManager layoutManager = new GridLayoutManager(context, 3);
        rvFamousCities.setLayoutManager(layoutManager);
        rvFamousCities.setItemAnimator(new DefaultItemAnimator());
        rvFamousCities.setAdapter(famousCitiesAdapter);
    }

    /**
     * Without a network the screen stays open with the no-internet dialog. Otherwise the address
     * is saved if it is new and the screen is closed straight away, before the delayed save runs.
     */
    @Override
    public void onAddressSelected(Address address) {
        if (!AppUtils.isNetworkAvailable(context)) {
            showNoInternet();
            return;
        }

        presenter.saveAddress(address);
        finish();
    }

    /**
     * Called by the presenter on the main thread, and locally to clear the list. The "no address"
     * text follows whether the refilled list is empty.
     */
    @Override
    public void showAddresses(List<AddressComponent> addresses) {
        progressBar.setVisibility(View.GONE);
        this.addresses.clear();
        this.addresses.addAll(addresses);
        addressAdapter.notifyDataSetChanged();
        if (this.addresses.isEmpty()) {
            setNoAddressVisible(true);
        } else {
            setNoAddressVisible(false);
        }
    }

    /**
     * With an empty field the close icon leaves the screen. Otherwise it clears the text, which
     * fires onTextChanged and its empty-field branch, and then clears the list again here.
     */
    @OnClick(R.id.iv_close)
    void onCloseSearch() {
        if (etSearch.getText().toString().isEmpty()) {
            finish();
        } else {
            etSearch.setText("");
            AppUtils.hideKeyboard(context, etSearch);
            showAddresses(new ArrayList<AddressComponent>());
        }
    }

    @Override
    public void showNoInternet() {
        WeatherUtils.showNoInternetDialog(context, noInternetDialog);
    }

    @Override
    public void showFamousCities(List<FamousCity> famousCities) {
        this.famousCities.clear();
        this.famousCities.addAll(famousCities);
        famousCitiesAdapter.notifyDataSetChanged();
    }

    /**
     * Detaching before super.onDestroy makes the presenter drop this view before the activity is
     * torn down.
     */
    @Override
    protected void onDestroy() {
        presenter.detachView();
        super.onDestroy();
    }
}
