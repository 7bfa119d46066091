/*
 * Works out the user's country and offers a language picker built around it, then applies the
 * chosen language and reloads the screen. detectCountry runs a SIM-based lookup first and an
 * IP-based one only if the SIM gives no code. Both run off the main thread, and the first
 * non-empty code goes to showLanguageDialog on the main thread. The dialog lists Auto, English,
 * the language tied to that country, and then the other supported languages. A changed choice is
 * stored through AppSetupHelper and SettingsPreferences, and showRestartDialog refreshes data, the
 * notification and widgets before recreating the Activity.
 */
package com.studio.weather.support;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import common.utils.LogUtils2;
import common.utils.PrefUtils;

import com.afollestad.materialdialogs.MaterialDialog;
import com.storevn.weather.pro.R;
import com.studio.weather.appwidgets.provider.WidgetServiceController;
import com.studio.weather.core.AppDataManager;
import com.studio.weather.settings.SettingsPreferences;
import com.studio.weather.core.network.HttpHelper;
import com.studio.weather.utils.WeatherUtils;
import com.studio.weather.utils.setup.AppSetupHelper;
import com.studio.weather.utils.notification.NotificationScheduler;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class LanguageSelector {
    /**
     * Preference key that can override the endpoint the IP country lookup requests;
     * DEFAULT_COUNTRY_CODE_URL is used when it is unset.
     */
    public static final String PREF_COUNTRY_CODE_URL = "country_code_url";
    public static final String DEFAULT_COUNTRY_CODE_URL = "http://gsp1.apple.com/pep/gcc";

    /**
     * Emits a cached country code if one exists, otherwise fetches one over HTTP, caches it and
     * emits it; it completes either way.
     */
    private Observable<String> countryCodeFromIp(final Context context) {
        return Observable.create(emitter -> {
            String countryCode;
            try {
                countryCode = PrefUtils.getString(context, ".COUNTRY_CODE_BY_IP", "");
                if (!countryCode.isEmpty()) {
                    LogUtils2.info("countryCode in Preference: " + countryCode);
                    emitter.onNext(countryCode);
                }
            } catch (Exception e) {
                // A null code marks a failed preference read: it emits an empty code, which the
                // filter in detectCountry drops, and skips the network request below.
                countryCode = null;
                emitter.onNext("");
            }
            // Only ask the remote service when nothing was cached
            if (countryCode != null && countryCode.isEmpty()) {
                // Any exception from the request or the handling of its response is swallowed, so
                // the stream just completes with no code.
                try {
                    String response = new HttpHelper().get(PrefUtils.getString(context, PREF_COUNTRY_CODE_URL, DEFAULT_COUNTRY_CODE_URL));
                    if (response != null && !response.isEmpty()) {
                        // The raw response is cached, so later runs emit it as stored, without the
                        // lower-casing applied to a fresh response.
                        PrefUtils.putString(context, ".COUNTRY_CODE_BY_IP", response);
                    }
                    LogUtils2.info("response: " + response);
                    emitter.onNext(response.toLowerCase());
                } catch (Exception ignored) {
                }
            }
            // Completion lets concat in detectCountry move on to the next source, or lets first
            // fall back to its default.
            emitter.onComplete();
        });
    }

    /**
     * Emits the SIM's two-letter country code, or else the network's on phones that aren't CDMA;
     * with neither, it completes without a value.
     */
    private Observable<String> countryCodeFromSim(final Context context) {
        return Observable.create(emitter -> {
            try {
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                String countryCodeValue = tm.getSimCountryIso();
                if (countryCodeValue != null && countryCodeValue.length() == 2) {
                    // Lower-casing with Locale.US keeps the result independent of the device
                    // locale.
                    emitter.onNext(countryCodeValue.toLowerCase(Locale.US));
                } else if (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA) {
                    countryCodeValue = tm.getNetworkCountryIso();
                    if (countryCodeValue != null && countryCodeValue.length() == 2) {
                        emitter.onNext(countryCodeValue.toLowerCase(Locale.US));
                    }
                }
            } catch (Exception e) {
                // A failure emits an empty code, which detectCountry's filter drops.
                emitter.onNext("");
            }
            emitter.onComplete();
        });
    }

    /**
     * context must be an Activity, since it is cast for recreate once the 3000 ms delay ends; the
     * user can't dismiss the dialog in the meantime.
     */
    private void showRestartDialog(Context context) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(context);
        builder.content(R.string.msg_restart_to_change_config);
        builder.cancelable(false);
        builder.canceledOnTouchOutside(false);
        MaterialDialog dialog = builder.show();

        if (AppDataManager.getInstance().getRepository() != null) {
            AppDataManager.getInstance().getRepository().refresh();
        }

        // Handler() binds to the calling thread's Looper; here that is the main thread, because
        // this runs from the dialog's button callback.
        new Handler().postDelayed(() -> {
            dialog.dismiss();
            if (SettingsPreferences.isOngoingNotificationEnabled(context)) {
                NotificationScheduler.updateNotification(context);
            }
            WidgetServiceController.updateWidgets(context);
            ((Activity) context).recreate();
        }, 3000);
    }

    private void showLanguageDialog(Context context, String detectedCode) {

        String[] languageCodes = context.getResources().getStringArray(R.array.key_language_support);
        List<String> languageNames = new ArrayList<>();

        String languageNamePreference = context.getString(R.string.lbl_auto);
        // Language code tied to the detected country; the entry equal to it is kept out of the
        // sorted list and placed near the top.
        String codePreference = WeatherUtils.getLanguageForCountry(context, detectedCode);

        boolean foundSupportedLanguage = false;

        for (String code : languageCodes) {

            Locale locale;
            // A hyphenated code becomes a language plus country Locale, and a plain code becomes a
            // language-only Locale.
            String[] splitCode = code.split("-");

            if (splitCode.length > 1) {
                locale = new Locale(splitCode[0], splitCode[1]);
            } else {
                locale = new Locale(code);
            }
            // Records the current language's name as written in that language; the name isn't
            // capitalized here, so the match below ignores case.
            if (code.equalsIgnoreCase(AppSetupHelper.getLanguage(context))) {
                languageNamePreference = locale.getDisplayName(locale);
            }
            // English is skipped here and added back at a fixed position.
            if (!code.equalsIgnoreCase("en")) {
                if (code.equalsIgnoreCase(codePreference)) {
                    foundSupportedLanguage = true;
                } else {
                    languageNames.add(WeatherUtils.capitalize(locale.getDisplayName(locale)));
                }
            }
        }

        Collections.sort(languageNames);

        if (!codePreference.equalsIgnoreCase("en")) {
            if (foundSupportedLanguage) {
                languageNames.add(0, WeatherUtils.capitalize(Locale.forLanguageTag(codePreference).getDisplayName(Locale.forLanguageTag(codePreference))));
            }
        }

        // Final order, for example with codes en, de, fr, vi and detected vi: Auto, English, the
        // Vietnamese name, then the German and French names in sorted order.
        languageNames.add(0, WeatherUtils.capitalize(new Locale("en").getDisplayName(new Locale("en"))));
        languageNames.add(0, WeatherUtils.capitalize(context.getString(R.string.lbl_auto)));

        // Stays at 0 (Auto) when the stored language matches no entry, for example when it is
        // "auto".
        int currentIndex = 0;
        for (int i = 0; i < languageNames.size(); i++) {
            if (languageNames.get(i).equalsIgnoreCase(languageNamePreference)) {
                currentIndex = i;
                break;
            }
        }
        String weatherLanguage = AppSetupHelper.getLanguage(context);

        MaterialDialog.Builder builder = new MaterialDialog.Builder(context);
        builder.title(R.string.lbl_select_language);
        builder.items(languageNames);
        // Returning true lets the tapped item become the selection.
        builder.itemsCallbackSingleChoice(currentIndex, (dialog, view, i, text) -> true);
        builder.positiveText(R.string.lbl_done);
        // A copy is needed because currentIndex is reassigned and so can't be captured by the
        // lambda.
        int selectedIndex = currentIndex;
        builder.onPositive((dialog, which) -> {
            // Pressing Done on the item that was preselected changes nothing.
            if (dialog.getSelectedIndex() == selectedIndex) {
                return;
            }
            // Auto stores "auto" as the app language and the system locale's language as the
            // weather language.
            if (dialog.getSelectedIndex() == 0) {
                AppSetupHelper.setLanguage(context, "auto");
                SettingsPreferences.setWeatherLanguage(context, Resources.getSystem().getConfiguration().locale.getLanguage());
                showRestartDialog(context);
            } else {
                // Maps the chosen name back to its code by comparing it with each code's own
                // display name, ignoring case because list entries were capitalized; the first
                // match wins.
                String languageName = languageNames.get(dialog.getSelectedIndex());
                for (String key : languageCodes) {
                    Locale locale;
                    String[] splitCode = key.split("-");
                    if (splitCode.length > 1) {
                        locale = new Locale(splitCode[0], splitCode[1]);
                    } else {
                        locale = new Locale(key);
                    }
                    if (languageName.equalsIgnoreCase(locale.getDisplayName(locale))) {
                        AppSetupHelper.setLanguage(context, key);
                        SettingsPreferences.setWeatherLanguage(context, key);
                        showRestartDialog(context);
                        break;
                    }
                }
            }
        });
        builder.show();
    }

    /**
     * Combines codes from the SIM and then from IP, dropping empty ones. An error opens the dialog
     * with "US". Disposing the result drops a lookup that has not finished, and its dialog.
     */
    public Disposable detectCountry(final Context context) {

        // concat subscribes to the IP lookup only after the SIM lookup completes, and first ends
        // the chain once a non-empty code passes, so the network is used only when the SIM gives
        // no code.
        Observable<String> observable = Observable.concat(countryCodeFromSim(context), countryCodeFromIp(context));
        // When neither source yields a non-empty code, first emits "US"; the lookups run on the io
        // scheduler and the dialog opens on the main thread.
        return observable.filter(s -> {
            LogUtils2.info("concat filter: " + s);
            return !TextUtils.isEmpty(s);
        }).first("US").subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(s -> showLanguageDialog(context, s), throwable -> showLanguageDialog(context, "US"));

    }

}
