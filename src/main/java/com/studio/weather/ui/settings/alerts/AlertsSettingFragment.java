/*
 * Builds the alerts settings panel: two switches write their flags as soon as they change, two
 * rows open a place picker, and one opens a chance picker. Every picker rebuilds its rows from the
 * stored places and saved ids, writes on its positive button, and then calls showValues.
 * showValues reloads all three summaries from storage, so the screen always shows what was stored
 * rather than what was picked.
 */
package com.studio.weather.ui.settings.alerts;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.storevn.weather.pro.R;
import com.studio.weather.common.base.BaseFragment;
import com.studio.weather.core.AppDataManager;
import com.studio.weather.data.models.Address;
import com.studio.weather.settings.SettingsPreferences;
import com.studio.weather.ui.dailynotification.adapter.LocationAdapter;
import com.studio.weather.ui.dailynotification.model.LocationItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Severe alerts and the rain and snow reminder: on or off, their places and the reminder's chance
 * threshold, stored where SevereAlertsService and RainSnowReminderService read them.
 */
public class AlertsSettingFragment extends BaseFragment {
    /**
     * The only thresholds offered; each is stored as this text without the percent sign, which is
     * added only for display.
     */
    private static final String[] CHANCES = {"10", "20", "30", "40", "50", "60", "70", "80", "90"};

    private TextView tvSevereLocations;
    private TextView tvRainSnowLocations;
    private TextView tvChance;

    public static AlertsSettingFragment newInstance() {
        return new AlertsSettingFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_alerts_setting, container, false);
        Context context = inflater.getContext();
        tvSevereLocations = view.findViewById(R.id.tv_severe_alerts_locations);
        tvRainSnowLocations = view.findViewById(R.id.tv_rain_snow_locations);
        tvChance = view.findViewById(R.id.tv_rain_snow_chance);

        SwitchCompat switchSevere = view.findViewById(R.id.switch_severe_alerts);
        // The switch is set before its listener is attached, so restoring the stored state does
        // not write it back.
        switchSevere.setChecked(SettingsPreferences.isSevereAlertsEnabled(context));
        // Each toggle writes at once; there is no confirm step.
        switchSevere.setOnCheckedChangeListener((button, checked) -> SettingsPreferences.setSevereAlertsEnabled(context, checked));
        SwitchCompat switchRainSnow = view.findViewById(R.id.switch_rain_snow);
        switchRainSnow.setChecked(SettingsPreferences.isRainSnowAlarmEnabled(context));
        switchRainSnow.setOnCheckedChangeListener((button, checked) -> SettingsPreferences.setRainSnowAlarmEnabled(context, checked));

        // true and false pick which saved list the dialog reads and writes: severe alerts or the
        // rain and snow reminder.
        view.findViewById(R.id.btn_severe_alerts_locations).setOnClickListener(v -> showLocationsDialog(true));
        view.findViewById(R.id.btn_rain_snow_locations).setOnClickListener(v -> showLocationsDialog(false));
        view.findViewById(R.id.btn_rain_snow_chance).setOnClickListener(v -> showChanceDialog());
        showValues();
        return view;
    }

    private void showValues() {
        Context context = getContext();
        tvSevereLocations.setText(selectedNames(loadLocations(SettingsPreferences.getSevereAlertsLocations(context))));
        tvRainSnowLocations.setText(selectedNames(loadLocations(SettingsPreferences.getRainSnowAlarmLocations(context))));
        // The stored chance gets a percent sign appended, so 30 shows as 30%.
        tvChance.setText(SettingsPreferences.getRainSnowChanceOfPrecipitation(context) + "%");
    }

    /**
     * The stored places as rows, those whose id is in selectedIds ticked.
     */
    private ArrayList<LocationItem> loadLocations(List<Long> selectedIds) {
        ArrayList<LocationItem> items = new ArrayList<>();
        List<Address> addresses = AppDataManager.getInstance().getRepository().getAllAddresses();
        for (Address address : addresses) {
            String name = address.getIsCurrentAddress() ? getString(R.string.lbl_current_location) : address.getFormattedAddress();
            // A place is ticked only if its id is in the saved list; saved ids of places no longer
            // stored are ignored.
            items.add(new LocationItem(name, String.valueOf(address.getId()), address.getLatitude(),
                    address.getLongitude(), selectedIds.contains(address.getId())));
        }
        return items;
    }

    private static String selectedNames(ArrayList<LocationItem> items) {
        List<String> names = new ArrayList<>();
        for (LocationItem item : items) {
            if (item.selected) names.add(item.name);
        }
        // Names of ticked rows joined by a comma and a space, so rows A and B give "A, B".
        return TextUtils.join(", ", names);
    }

    private void showLocationsDialog(boolean severe) {
        Context context = getContext();
        ArrayList<LocationItem> items = loadLocations(severe ? SettingsPreferences.getSevereAlertsLocations(context)
                : SettingsPreferences.getRainSnowAlarmLocations(context));
        View dialogView = LayoutInflater.from(context).inflate(R.layout.subview_select_locations, null);
        RecyclerView recyclerView = dialogView.findViewById(R.id.rv_select_locations);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        // The adapter gets this same list, and the positive button reads the selected flags from
        // it, so whatever the adapter sets on these items is what gets saved.
        recyclerView.setAdapter(new LocationAdapter(context, items));

        new MaterialDialog.Builder(context)
                .title(severe ? R.string.lbl_severe_alerts : R.string.lbl_rain_snow_reminder)
                .customView(dialogView, false)
                .negativeText(R.string.lbl_cancel)
                .positiveText(R.string.lbl_set)
                .onPositive((dialog, which) -> {
                    // Saves the ids in list order joined by plain commas, so places 3 and 7 ticked
                    // give "3,7"; Cancel saves nothing.
                    List<String> ids = new ArrayList<>();
                    for (LocationItem item : items) {
                        if (item.selected) ids.add(item.id);
                    }
                    if (severe) {
                        SettingsPreferences.setSevereAlertsLocations(context, TextUtils.join(",", ids));
                    } else {
                        SettingsPreferences.setRainSnowAlarmLocations(context, TextUtils.join(",", ids));
                    }
                    // Refreshes all three summaries, not just the one edited.
                    showValues();
                })
                .show();
    }

    private void showChanceDialog() {
        Context context = getContext();
        String[] labels = new String[CHANCES.length];
        int selected = 0;
        for (int i = 0; i < CHANCES.length; i++) {
            labels[i] = CHANCES[i] + "%";
            // If the stored value matches none of CHANCES, selected stays 0 and 10% is
            // preselected; a stored "40" preselects index 3.
            if (CHANCES[i].equals(SettingsPreferences.getRainSnowChanceOfPrecipitation(context))) selected = i;
        }
        new MaterialDialog.Builder(context)
                .title(R.string.lbl_chance_of_precipitation)
                .items((CharSequence[]) labels)
                .itemsCallbackSingleChoice(selected, (dialog, v, which, text) -> true)
                .negativeText(R.string.lbl_cancel)
                .positiveText(R.string.lbl_done)
                .onPositive((dialog, which) -> {
                    // Stores the text without the percent sign, so index 4 stores "50".
                    SettingsPreferences.setRainSnowChanceOfPrecipitation(context, CHANCES[dialog.getSelectedIndex()]);
                    showValues();
                })
                .show();
    }
}
