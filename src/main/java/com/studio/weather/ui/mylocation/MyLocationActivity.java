/*
 * Runs the screen that lists saved locations, with a checkbox that adds or removes the
 * current-location entry. onCreate binds the views, creates the presenter and attaches itself as
 * its view, builds the list around the shared `addresses` field, and then asks the presenter to
 * load. The presenter answers through showAddresses, setCurrentLocationChecked and
 * setEditModeAvailable. Edit mode is a local flag that is copied into the adapter and the toolbar
 * icons. Adding, toggling and navigating first check the network and show a settings dialog when
 * it is down. Deletions go to the presenter, and navigation sends a broadcast and closes the
 * screen.
 */
package com.studio.weather.ui.mylocation;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;

import com.afollestad.materialdialogs.MaterialDialog;
import common.utils.AppUtils;
import common.utils.LogUtils2;
import common.utils.PrefUtils;

import com.storevn.weather.pro.R;
import com.studio.weather.appwidgets.provider.WidgetServiceController;
import com.studio.weather.core.base.BaseActivity;
import com.studio.weather.data.models.Address;
import com.studio.weather.ui.mylocation.adapter.AddressAdapter;
import com.studio.weather.ui.search.SearchLocationActivity;
import com.studio.weather.utils.WeatherUtils;

import java.util.ArrayList;
import java.util.List;

public class MyLocationActivity extends BaseActivity implements MyLocationView, AddressAdapter.AddressAdapterListener {
    @BindView(R.id.cb_current_location)
    AppCompatCheckBox cbCurrentLocation;
    @BindView(R.id.iv_select_all_location)
    ImageView ivSelectAllLocation;
    @BindView(R.id.iv_delete_location_selected)
    ImageView ivDeleteLocationSelected;
    @BindView(R.id.iv_edit_my_location)
    ImageView ivEditMyLocation;
    @BindView(R.id.rv_my_location)
    RecyclerView rvMyLocation;
    @BindView(R.id.ll_ads_container)
    LinearLayout llAdsContainer;
    @BindView(R.id.iv_dark_background)
    ImageView ivDarkBackground;
    @BindView(R.id.iv_add_location)
    AppCompatImageView ivAddLocation;
    @BindView(R.id.tv_add_location)
    TextView tvAddLocation;
    @BindView(R.id.iv_current_location)
    ImageView ivCurrentLocation;
    @BindView(R.id.tv_current_location)
    TextView tvCurrentLocation;
    @BindView(R.id.iv_bg_toolbar)
    ImageView ivBgToolbar;
    @BindView(R.id.iv_bg_my_location)
    ImageView ivBgLocation;

    private Context context;
    /**
     * The same list instance is passed to the adapter, so showAddresses refills it in place with
     * clear and addAll instead of assigning a new list.
     */
    private List<Address> addresses = new ArrayList<>();
    private AddressAdapter addressAdapter;
    private boolean editMode = false;
    private MyLocationPresenter presenter;
    private MaterialDialog noConnectionDialog;
    /**
     * Holds the checkbox state last set from the presenter, starting at true. onCurrentLocation
     * compares against it to tell user taps from programmatic changes, and onBackPressed reads it.
     */
    private boolean currentLocationEnabled = true;
    private MaterialDialog deleteDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_location);
        ButterKnife.bind(this);
        context = this;

        // The view must be attached before loadAddresses, because the presenter reaches back
        // through getView() during the load.
        presenter = new MyLocationPresenter(context);
        presenter.attachView(this);
        setupRecyclerView();

        // This must come after setupRecyclerView, because the callbacks it triggers use
        // addressAdapter, which is null before then.
        presenter.loadAddresses();
    }

    @Override
    protected void onDestroy() {
        // The presenter's detachView also unregisters it from EventBus, so events stop reaching
        // this activity.
        presenter.detachView();
        super.onDestroy();
    }

    @OnCheckedChanged(R.id.cb_current_location)
    void onCurrentLocation(CompoundButton compoundButton, boolean isChecked) {
        // Only a real change is acted on. For example, unchecking while offline gives false
        // against true, so the dialog shows and setChecked(true) runs. That fires this handler
        // again with true, which equals the flag, so nothing more happens.
        if (isChecked != currentLocationEnabled) {
            if (AppUtils.isNetworkAvailable(context)) {
                presenter.setCurrentLocationEnabled(isChecked);
            } else {
                showNoConnectionDialog();
                cbCurrentLocation.setChecked(!isChecked);                    //reset state
            }
        }
    }

    @OnClick(R.id.ll_add_my_location)
    void addLocation() {
        if (AppUtils.isNetworkAvailable(context)) {
            context.startActivity(new Intent(MyLocationActivity.this, SearchLocationActivity.class));
        } else {
            showNoConnectionDialog();
        }
    }

    @OnClick(R.id.iv_select_all_location)
    void onSelectAllLocation() {
        addressAdapter.selectAll();
    }

    @OnClick(R.id.iv_delete_location_selected)
    void onDeleteLocationsSelected() {
        // With nothing selected, a toast is shown instead of the confirm dialog.
        if (!addressAdapter.getSelectedAddresses().isEmpty()) {
            showDeleteConfirmDialog();
        } else {
            AppUtils.showToast(context, context.getString(R.string.lbl_alert_item_selected_empty));
        }
    }

    @OnClick(R.id.iv_edit_my_location)
    void onEditLocation() {
        toggleEditMode();
    }

    @Override
    public void showAddresses(ArrayList<Address> addresses) {
        this.addresses.clear();
        this.addresses.addAll(addresses);
        addressAdapter.notifyDataSetChanged();
    }

    @Override
    public void setCurrentLocationChecked(boolean checked) {
        // The flag is updated before setChecked, so the listener call that setChecked fires sees
        // equal values and does not call the presenter again.
        currentLocationEnabled = checked;
        cbCurrentLocation.setChecked(checked);
    }

    @Override
    public void setEditModeAvailable(boolean available) {
        // With no addresses, the edit button is hidden and edit mode is forced off, and the
        // adapter and icons are synced so no selection controls stay visible.
        if (! available) {
            ivEditMyLocation.setVisibility(View.GONE);
            editMode = false;
            addressAdapter.setEditMode(editMode);
            updateEditModeUi();
        } else {
            ivEditMyLocation.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected ViewGroup getAdContainer() {
        return llAdsContainer;
    }

    @Override
    public void onDeleteAddress(Address address) {
        presenter.removeAddress(address);
        // Widgets are refreshed right after this single removal.
        WidgetServiceController.updateWidgets(this);
    }

    @Override
    public void navigateToAddress(String addressName) {
        if (AppUtils.isNetworkAvailable(context)) {
            // The address name travels as an extra on a broadcast, and finish then closes this
            // screen.
            Intent intent = new Intent("com.storevn.weather.pro.RECEIVER_APPLICATION");
            intent.putExtra("action", "com.storevn.weather.pro.NAVIGATE_PAGE");
            intent.putExtra("address_name", addressName);
            sendBroadcast(intent);
            finish();
        } else {
            showNoConnectionDialog();
        }
    }

    private void toggleEditMode() {
        // The flag, the adapter and the toolbar icons are all updated together, so they stay in
        // step.
        editMode = !editMode;
        addressAdapter.setEditMode(editMode);
        updateEditModeUi();
        if (editMode) {
            AppUtils.showToast(context, context.getString(R.string.lbl_select_items_to_delete));
        }
    }

    @OnClick(R.id.btn_back_my_location)
    void onBack() {
        onBackPressed();
    }


    @Override
    public void onBackPressed() {
        // Leaving is refused when there are no saved addresses and current location is off, so at
        // least one location source stays in place.
        if (addresses.isEmpty() && ! currentLocationEnabled) {
            showMessage(context.getString(R.string.lbl_alert_add_least_one_location));
        } else {
            finish();
        }
    }

    private void setupRecyclerView() {
        // This touches only the toolbar views, not the adapter, so it can run before
        // addressAdapter is created.
        updateEditModeUi();
        addressAdapter = new AddressAdapter(context, addresses, false, this);
        LinearLayoutManager manager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        rvMyLocation.setLayoutManager(manager);
        rvMyLocation.setItemAnimator(new DefaultItemAnimator());
        rvMyLocation.setAdapter(addressAdapter);
        // When the dark-background preference is set, white icons and text, a fixed blue for both
        // bars and a loaded background image replace the defaults.
        if (PrefUtils.getBoolean(context, ".DARK_BACKGROUND_ENABLE", false)) {
            ivDarkBackground.setVisibility(View.VISIBLE);
            ivAddLocation.setImageResource(R.drawable.ic_add_white_24dp);
            ivCurrentLocation.setImageResource(R.drawable.ic_location_white);
            tvAddLocation.setTextColor(Color.WHITE);
            tvCurrentLocation.setTextColor(Color.WHITE);
            ivBgToolbar.setBackgroundColor(Color.parseColor("#0891d2"));
            ivBgLocation.setBackgroundColor(Color.parseColor("#0891d2"));
            WeatherUtils.loadBackground(context, R.drawable.bg_dark, ivDarkBackground);
        } else {
            ivDarkBackground.setVisibility(View.GONE);
        }
    }

    public void updateEditModeUi() {
        // The content description follows the icon: "done" in edit mode and "edit" otherwise.
        ivEditMyLocation.setContentDescription(getString(editMode ? R.string.lbl_done : R.string.lbl_edit));
        if (editMode) {
            ivEditMyLocation.setImageResource(R.drawable.ic_close);
            ivSelectAllLocation.setVisibility(View.VISIBLE);
            ivDeleteLocationSelected.setVisibility(View.VISIBLE);
        } else {
            ivEditMyLocation.setImageResource(R.drawable.ic_playlist_add_check_white);
            ivSelectAllLocation.setVisibility(View.GONE);
            ivDeleteLocationSelected.setVisibility(View.GONE);
        }
    }

    public void showNoConnectionDialog() {
        // A new dialog is built only when none is showing, so repeated taps do not stack copies.
        if (noConnectionDialog == null || (!noConnectionDialog.isShowing())) {
            String msg =  context.getString(R.string.lbl_alert_not_connect);
            MaterialDialog.Builder builder = new MaterialDialog.Builder(context);
            builder.content(msg);
            builder.negativeText(context.getString(R.string.lbl_cancel));
            builder.positiveText(context.getString(R.string.lbl_turn_on));
            builder.onPositive((dialog, which) -> {
                // The positive button opens the system Wi-Fi settings with request code 800.
                startActivityForResult(new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS), 800);
            });
            noConnectionDialog = builder.build();
            // A failure to show the dialog is logged instead of crashing the screen.
            try {
                noConnectionDialog.show();
            } catch (Exception e) {
                LogUtils2.logError(e);
            }
        }
    }


    public void showDeleteConfirmDialog() {
        // While the confirm dialog is already showing, further taps do nothing.
        if (deleteDialog != null && (deleteDialog.isShowing())) {
            return;
        }
        int titleResId;
        // Exactly one selected address gets the single-item message, and any other count gets the
        // plural one.
        if (addressAdapter.getSelectedAddresses().size() == 1) {
            titleResId = R.string.dialog_msg_delete_address;
        } else {
            titleResId = R.string.lbl_confirm_delete_multiple_location;
        }
        MaterialDialog.Builder builder = new MaterialDialog.Builder(context);
        builder.content(titleResId);
        builder.negativeText(R.string.lbl_cancel);
        builder.positiveText(R.string.dialog_button_delete);
        builder.onPositive((dialog, which) -> {
            // Copy the selection first, then clear it before removing each address
            List<Address> addressesToDelete = new ArrayList<>();
            addressesToDelete.addAll(addressAdapter.getSelectedAddresses());
            addressAdapter.getSelectedAddresses().clear();
            // The copy is drained from its head, and each address is removed through the presenter
            // in turn.
            while (!addressesToDelete.isEmpty()) {
                presenter.removeAddress(addressesToDelete.get(0));
                addressesToDelete.remove(0);
            }
        });
        deleteDialog = builder.build();
        // A failure to show the dialog is ignored, so nothing is deleted and no error is reported.
        try {
            deleteDialog.show();
        } catch (Exception ignored) {

        }
    }
}
