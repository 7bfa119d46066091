/*
 * Base for every screen. It sets up the context before creation and keeps the store open. On every
 * resume it hands the banner container to subclasses, and it owns one reusable loading dialog and
 * one message dialog, both closed on destroy.
 */
package com.studio.weather.core.base;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;

import com.studio.weather.ads.BannerAdHolder;
import com.studio.weather.core.AppDataManager;
import com.studio.weather.utils.setup.AppSetupHelper;

/**
 * The base of every screen: opens the app's store, puts the shared banner in the screen's banner
 * container when it shows and hands the container to onBannerAttached; shows the loading and
 * message dialogs.
 */
public abstract class BaseActivity extends AppCompatActivity implements BaseView {
    private ProgressDialog loadingDialog;
    private AlertDialog messageDialog;

    /**
     * The chosen app language applies to each screen as it is created (LanguageSelector recreates
     * the screen after a change).
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        AppSetupHelper.setup(newBase);
        super.attachBaseContext(newBase);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // init pins the store open, so services that detach later do not close it while screens
        // use it.
        AppDataManager.getInstance().init(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        ViewGroup container = getAdContainer();
        if (container != null) {
            // The banner is optional; onBannerAttached still runs with the container when there is
            // none.
            if (BannerAdHolder.mainBanner != null) {
                BannerAdHolder.mainBanner.load(this, container);
            }
            onBannerAttached(container);
        }
    }

    @Override
    protected void onDestroy() {
        // Dialogs are closed before super.onDestroy, so no dialog window outlives the screen.
        hideLoading();
        if (messageDialog != null && messageDialog.isShowing()) {
            messageDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public Context getContext() {
        return this;
    }

    /**
     * The view the screen's banner goes in, or null for none.
     */
    protected ViewGroup getAdContainer() {
        return null;
    }

    protected void onBannerAttached(ViewGroup bannerContainer) {
    }

    public void showLoading(String message) {
        // A finishing screen shows no dialog, and the call is dropped.
        if (isFinishing()) {
            return;
        }
        if (loadingDialog == null) {
            loadingDialog = new ProgressDialog(this);
            // Only hideLoading closes it; back presses and outside taps do not.
            loadingDialog.setCancelable(false);
        }
        // A repeat call reuses the one dialog and only changes its text.
        loadingDialog.setMessage(message);
        loadingDialog.show();
    }

    public void hideLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * True while the loading dialog shows.
     */
    public boolean isBusy() {
        return loadingDialog != null && loadingDialog.isShowing();
    }

    public void showMessageDialog(String message) {
        if (isFinishing()) {
            return;
        }
        // Only one message shows at a time, so the older one is closed first.
        if (messageDialog != null && messageDialog.isShowing()) {
            messageDialog.dismiss();
        }
        // The OK button's null listener means a tap just closes the dialog.
        messageDialog = new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    public void showMessage(String message) {
        // Messages always go to a dialog.
        showMessageDialog(message);
    }
}
