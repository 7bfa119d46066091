/*
 * Shared helpers for the settings tests. places saves addresses through AppDataManager's
 * repository, and enableClicks resets ButterKnife's static click guard. dialog and tapRow drive a
 * MaterialDialog by idling the main looper and clicking a laid-out list row.
 */
package com.studio.weather.ui.settings;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.studio.weather.core.AppDataManager;
import com.studio.weather.data.models.Address;

import butterknife.internal.DebouncingOnClickListener;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** What the settings tests share: stored places and driving the app's dialogs. */
public class SettingsScreens {
    /** Stores the named places and returns their ids. */
    public static List<Long> places(String... names) {
        // init runs on every call, so places works even when it is a test's first step.
        AppDataManager.getInstance().init(RuntimeEnvironment.getApplication());
        List<Long> ids = new ArrayList<>();
        for (String name : names) {
            // Latitude 10 plus the index gives each place its own coordinates; for example, the
            // third place sits at 12, 20. The id is read after saveAddress, which is expected to
            // fill it.
            Address address = new Address(name, "Country", 10 + ids.size(), 20);
            AppDataManager.getInstance().getRepository().saveAddress(address);
            ids.add(address.getId());
        }
        return ids;
    }

    /**
     * ButterKnife ignores clicks until its posted re-enable runs; a test that ended before that
     * left it off, so each test starts with clicks on.
     */
    public static void enableClicks() throws ReflectiveOperationException {
        Field enabled = DebouncingOnClickListener.class.getDeclaredField("enabled");
        enabled.setAccessible(true);
        // The field is static, so null stands for the absent instance.
        enabled.setBoolean(null, true);
    }

    public static MaterialDialog dialog() {
        shadowOf(Looper.getMainLooper()).idle();
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    /** Taps row index of the list the dialog shows (its own list or its custom view's). */
    public static void tapRow(MaterialDialog dialog, int index) {
        RecyclerView list = dialog.getRecyclerView() != null ? dialog.getRecyclerView() : (RecyclerView) dialog.getCustomView();
        // Without this measure and layout the list has no view holders, so
        // findViewHolderForAdapterPosition would give null.
        list.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 800, 4000);
        list.findViewHolderForAdapterPosition(index).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
