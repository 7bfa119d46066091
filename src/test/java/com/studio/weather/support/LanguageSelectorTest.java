/*
 * Drives LanguageSelector from SettingsActivity to check the language chooser's row order, how the
 * country is found, and what choosing a row stores. Each test sets the SIM country on the shadow
 * TelephonyManager, builds the activity and calls detectCountry, then reads the chooser through
 * dialog(). setUp sends RxJava's io work to the trampoline scheduler, so the country lookup
 * finishes before the chooser is read. It also points the lookup URL at GeocodingStandIn. tearDown
 * stops that server and resets RxJava so later tests get their normal schedulers.
 */
package com.studio.weather.support;

import static com.studio.weather.ui.settings.SettingsScreens.dialog;
import static com.studio.weather.ui.settings.SettingsScreens.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.storevn.weather.pro.R;
import com.studio.weather.settings.SettingsPreferences;
import com.studio.weather.ui.settings.SettingsActivity;
import com.studio.weather.utils.setup.AppSetupHelper;

import common.utils.PrefUtils;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import standins.GeocodingStandIn;

@RunWith(RobolectricTestRunner.class)
public class LanguageSelectorTest {
    private final Context APP = RuntimeEnvironment.getApplication();
    private GeocodingStandIn geocoding;
    /**
     * Set by openChooser; tests that expect a recreate read screen.get() again to get the new
     * activity.
     */
    private ActivityController<SettingsActivity> screen;

    @Before
    public void setUp() throws Exception {
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
        geocoding = GeocodingStandIn.start();
        // Replaces the stored lookup URL so the country request goes to the /pep/gcc path on the
        // local server.
        PrefUtils.putString(APP, LanguageSelector.PREF_COUNTRY_CODE_URL, geocoding.baseUrl() + "/pep/gcc");
    }

    @After
    public void tearDown() {
        geocoding.stop();
        RxJavaPlugins.reset();
    }

    /** Opens the chooser from a screen, as the drawer's language row does. */
    private MaterialDialog openChooser(String simCountry) {
        // Tests pass "" for a missing SIM country, which sends detectCountry to the IP lookup.
        shadowOf((TelephonyManager) APP.getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso(simCountry);
        screen = Robolectric.buildActivity(SettingsActivity.class).setup();
        new LanguageSelector().detectCountry(screen.get());
        return dialog();
    }

    /**
     * Copies the chooser's items as Strings so they can be compared with String lists.
     */
    private static List<String> rows(MaterialDialog dialog) {
        List<String> rows = new ArrayList<>();
        for (CharSequence item : dialog.getItems()) rows.add(item.toString());
        return rows;
    }

    @Test
    public void listsAutoEnglishTheSimCountrysLanguageThenTheRestByName() {
        List<String> rows = rows(openChooser("de"));

        // For a German SIM the chooser leads with Auto, then English, then Deutsch as the
        // country's language.
        assertEquals(List.of("Auto", "English", "Deutsch"), rows.subList(0, 3));
        List<String> rest = new ArrayList<>(rows.subList(3, rows.size()));
        // sort(null) uses natural String order, so the remaining rows must already be in
        // alphabetical order of their shown names.
        rest.sort(null);
        assertEquals(rest, rows.subList(3, rows.size()));
        // There is one row per key_language_support entry plus Auto, so English and the country
        // language are moved to the top, not listed twice.
        assertEquals(APP.getResources().getStringArray(R.array.key_language_support).length + 1, rows.size());
    }

    @Test
    public void withoutASimTheIpLookupGivesTheCountry() {
        List<String> rows = rows(openChooser(""));

        assertEquals("Tiếng Việt", rows.get(2));
        // The country from the IP lookup is also kept under .COUNTRY_CODE_BY_IP.
        assertEquals("VN", PrefUtils.getString(APP, ".COUNTRY_CODE_BY_IP", ""));
    }

    @Test
    public void whenTheLookupFailsTheCountryIsUS() {
        // Stopping the server before the chooser opens makes the lookup fail.
        geocoding.stop();
        List<String> rows = rows(openChooser(""));

        // With the US fallback, English is itself the country language, so only Auto and English
        // lead and the row count is unchanged.
        assertEquals(List.of("Auto", "English"), rows.subList(0, 2));
        assertEquals(APP.getResources().getStringArray(R.array.key_language_support).length + 1, rows.size());
    }

    @Test
    public void choosingAnotherLanguageStoresItAndRecreatesTheScreenAfterTheNotice() {
        MaterialDialog chooser = openChooser("fr");
        // Row 2 is the SIM country's language, French here.
        tapRow(chooser, 2);
        chooser.getActionButton(DialogAction.POSITIVE).performClick();

        assertEquals("fr", AppSetupHelper.getLanguage(APP));
        // The choice is stored twice: once as the app language and once as the weather data
        // language.
        assertEquals("fr", SettingsPreferences.getWeatherLanguage(APP));
        MaterialDialog notice = dialog();
        assertEquals(APP.getString(R.string.msg_restart_to_change_config), notice.getContentView().getText().toString());
        SettingsActivity before = screen.get();
        // Three seconds of main-looper time lets the delayed recreate run after the restart
        // notice.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNotSame(before, screen.get());
        // The recreated activity's configuration carries the chosen locale.
        assertEquals("fr", screen.get().getResources().getConfiguration().getLocales().get(0).getLanguage());
    }

    @Test
    public void aCountrysRegionalLanguageIsListedAndCanBeChosen() {
        MaterialDialog chooser = openChooser("tw");
        // For a Taiwan SIM, row 2 is the regional Chinese name, and choosing it stores the tag
        // zh-TW rather than plain zh.
        assertEquals("中文 (台灣)", rows(chooser).get(2));
        tapRow(chooser, 2);
        chooser.getActionButton(DialogAction.POSITIVE).performClick();

        assertEquals("zh-TW", AppSetupHelper.getLanguage(APP));
    }

    @Test
    public void choosingTheCurrentLanguageChangesNothing() {
        AppSetupHelper.setLanguage(APP, "de");
        SettingsPreferences.setWeatherLanguage(APP, "de");
        MaterialDialog chooser = openChooser("de");
        // The stored language is preselected: Deutsch at index 2.
        assertEquals(2, chooser.getSelectedIndex());
        chooser.getActionButton(DialogAction.POSITIVE).performClick();

        assertEquals("de", AppSetupHelper.getLanguage(APP));
        assertEquals("de", SettingsPreferences.getWeatherLanguage(APP));
        // No restart notice follows, so the chooser is still the latest dialog.
        assertSame(chooser, ShadowDialog.getLatestDialog());
        SettingsActivity before = screen.get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // With no change, the same activity instance is kept.
        assertSame(before, screen.get());
    }
}
