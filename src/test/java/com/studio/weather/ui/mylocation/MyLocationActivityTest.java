/*
 * Drives MyLocationActivity under Robolectric against the address repository held by
 * AppDataManager. The tests cover the list of saved places, deleting in edit mode behind a
 * confirmation dialog, the add button, and a tap that broadcasts a page request and finishes. They
 * also cover the guards for no network and for leaving with nothing to show. Each test seeds the
 * repository through open, which also builds the activity, so it must run before list, click or
 * confirmDelete; those helpers drain the main looper so posted work settles before asserting.
 */
package com.studio.weather.ui.mylocation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.storevn.weather.pro.R;
import com.studio.weather.core.AppDataManager;
import com.studio.weather.core.local.database.AddressRepository;
import com.studio.weather.data.models.Address;
import com.studio.weather.settings.SettingsPreferences;
import com.studio.weather.ui.search.SearchLocationActivity;
import com.studio.weather.ui.search.Wait;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MyLocationActivityTest {
    private final Application context = RuntimeEnvironment.getApplication();
    private AddressRepository store;
    private MyLocationActivity activity;

    @Before
    public void setUp() {
        // init must run before getRepository so that store belongs to this test's application.
        AppDataManager.getInstance().init(context);
        store = AppDataManager.getInstance().getRepository();
    }

    /**
     * Every place is saved with an empty second field and coordinates 10 and 20 before the
     * activity is built, so its first load already sees them; open() with no names gives an empty
     * list, and a second call would build a second activity.
     */
    private void open(String... places) {
        for (String place : places) {
            store.saveAddress(new Address(place, "", 10, 20));
        }
        activity = Robolectric.buildActivity(MyLocationActivity.class).setup().get();
    }

    private RecyclerView list() {
        return activity.findViewById(R.id.rv_my_location);
    }

    /**
     * Idling the main looper after the click lets the dialogs, toasts and adapter updates posted
     * by the click run before the caller asserts.
     */
    private void click(int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The expected text depends on the selection: one marked row gives "Delete this location?",
     * select-all gives the plural wording; pressing the positive button and idling lets the
     * deletion reach both the repository and the adapter.
     */
    private MaterialDialog confirmDelete(String message) {
        click(R.id.iv_delete_location_selected);
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(message, dialog.getContentView().getText().toString());
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    private List<Address> saved() {
        return store.getSavedAddresses();
    }

    @Test
    public void showsTheStoredPlacesAndTheCurrentLocationSwitch() {
        open("Paris, France", "Tokyo, Japan");

        assertEquals(2, list().getAdapter().getItemCount());
        // With fresh preferences the current-location switch starts checked, and the select-all
        // icon stays hidden outside edit mode.
        assertTrue(((CheckBox) activity.findViewById(R.id.cb_current_location)).isChecked());
        assertEquals(View.GONE, activity.findViewById(R.id.iv_select_all_location).getVisibility());
    }

    @Test
    public void editModeDeletesTheSelectedPlacesAfterTheConfirmation() {
        open("Paris, France", "Tokyo, Japan", "Hanoi, Vietnam");
        click(R.id.iv_edit_my_location);
        // Deleting with nothing marked only shows a toast and opens no dialog, so all three places
        // are still stored for the next steps.
        click(R.id.iv_delete_location_selected);
        assertEquals("Select at least one location", ShadowToast.getTextOfLatestToast());

        // In edit mode a row tap marks the row instead of opening it; after confirming, 3 places
        // drop to 2 in both the repository and the list.
        Wait.row(list(), 0).performClick();
        confirmDelete("Delete this location?");
        assertEquals(2, saved().size());
        assertEquals(2, list().getAdapter().getItemCount());

        // Select-all marks the two remaining rows; once the list is empty the edit icon is hidden.
        click(R.id.iv_select_all_location);
        confirmDelete("Delete the selected locations?");
        assertTrue(saved().isEmpty());
        assertEquals(0, list().getAdapter().getItemCount());
        assertEquals(View.GONE, activity.findViewById(R.id.iv_edit_my_location).getVisibility());
    }

    @Test
    public void addingOpensTheSearch() {
        open();
        click(R.id.ll_add_my_location);

        Intent started = shadowOf(context).getNextStartedActivity();
        assertEquals(SearchLocationActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void tappingAPlaceAsksTheMainScreenForItsPageAndCloses() {
        open("Paris, France", "Tokyo, Japan");
        // Row 1 is the second place seeded, so the broadcast carries "Tokyo, Japan", which shows
        // row positions follow saving order.
        Wait.row(list(), 1).performClick();

        Intent broadcast = shadowOf(context).getBroadcastIntents().get(0);
        assertEquals("com.storevn.weather.pro.RECEIVER_APPLICATION", broadcast.getAction());
        assertEquals("com.storevn.weather.pro.NAVIGATE_PAGE", broadcast.getStringExtra("action"));
        assertEquals("Tokyo, Japan", broadcast.getStringExtra("address_name"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withoutNetworkTappingAPlaceShowsTheConnectionDialogAndStays() {
        open("Paris, France");
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the activity see no connection, so the tap sends nothing and
        // the activity stays open.
        shadowOf(cm).setActiveNetworkInfo(null);
        Wait.row(list(), 0).performClick();

        assertTrue(shadowOf(context).getBroadcastIntents().isEmpty());
        assertFalse(activity.isFinishing());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void leavingWithNoPlaceAndTheSwitchOffIsRefused() {
        open();
        // The click turns the switch off and persists that in SettingsPreferences; with no places
        // and the switch off, back is refused with a dialog.
        click(R.id.cb_current_location);
        assertFalse(SettingsPreferences.isCurrentLocationEnabled(context));

        click(R.id.btn_back_my_location);

        assertFalse(activity.isFinishing());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
