/*
 * Opens screens outside the app: store pages, the developer's app list, a share chooser and an
 * email draft. Every public method ends in start, which adds NEW_TASK when the context is not an
 * activity. A missing handler is ignored in open. In openStorePage it instead triggers the web
 * fallback.
 */
package com.studio.weather.utils.permission;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.storevn.weather.pro.R;

/**
 * Store pages, sharing and feedback.
 */
public class AppLinks {
    public static final String PRO_PACKAGE = "com.storevn.weather.pro.pro";

    public static void openProVersionPage(Context context) {
        openStorePage(context, PRO_PACKAGE);
    }

    public static void rateApp(Context context) {
        openStorePage(context, context.getPackageName());
    }

    public static void openMoreApps(Context context) {
        open(context, new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/apps/developer?id=" + context.getString(R.string.developer_name))));
    }

    public static void shareApp(Context context) {
        // ACTION_SEND with text/plain lets any text-sharing app receive the store link, offered
        // through a chooser.
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name));
        intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + context.getPackageName());
        open(context, Intent.createChooser(intent, context.getString(R.string.lbl_share_app)));
    }

    public static void sendFeedback(Context context) {
        // SENDTO with a mailto URI limits the choice to email apps. The address comes from
        // resources.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + context.getString(R.string.feedback_email)));
        intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name) + " feedback");
        open(context, intent);
    }

    /** The store app when there is one, else the store's web page. */
    private static void openStorePage(Context context, String packageName) {
        try {
            // Calls start rather than open, so ActivityNotFoundException reaches the catch and the
            // web page is tried.
            start(context, new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            open(context, new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }

    private static void open(Context context, Intent intent) {
        try {
            // When no app can handle the intent nothing happens, and the caller gets no sign of
            // it.
            start(context, intent);
        } catch (ActivityNotFoundException ignored) {
        }
    }

    private static void start(Context context, Intent intent) {
        // Starting an activity from a non-activity context needs NEW_TASK, or the platform throws.
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
