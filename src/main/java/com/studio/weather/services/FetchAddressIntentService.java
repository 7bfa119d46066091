/*
 * Reverse-geocodes one location per intent on the IntentService worker thread and answers through
 * the ResultReceiver carried in the intent. enqueue copies the caller's intent and points the copy
 * at this service. onHandleIntent reads both extras, asks Geocoder for one address and builds a
 * name. It sends exactly one result whenever a receiver is present.
 */
package com.studio.weather.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.os.ResultReceiver;

import java.util.List;
import java.util.Locale;

/**
 * Turns the Location in LOCATION_DATA_EXTRA into a place name with Android's Geocoder and sends it
 * to the ResultReceiver in RECEIVER under RESULT_DATA_KEY: code 0 with the name, 1 when there is
 * none (the bundle then holds the error).
 */
public class FetchAddressIntentService extends IntentService {
    public static final String RECEIVER = "com.storevn.weather.pro.RECEIVER";
    public static final String LOCATION_DATA_EXTRA = "com.storevn.weather.pro.LOCATION_DATA_EXTRA";
    public static final String RESULT_DATA_KEY = "com.storevn.weather.pro.RESULT_DATA_KEY";

    public FetchAddressIntentService() {
        super("FetchAddressIntentService");
    }

    public static void enqueue(Context context, Intent work) {
        // new Intent(work) copies the extras, so the caller's own intent is not retargeted.
        context.startService(new Intent(work).setClass(context, FetchAddressIntentService.class));
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) return;
        ResultReceiver receiver = intent.getParcelableExtra(RECEIVER);
        Location location = intent.getParcelableExtra(LOCATION_DATA_EXTRA);
        // Without a receiver there is nowhere to report, so nothing is sent; a missing location is
        // reported as an error below instead.
        if (receiver == null) return;
        Bundle bundle = new Bundle();
        // Starts as the failure code and becomes 0 only once a name has been stored.
        int code = 1;
        try {
            if (location == null) throw new IllegalArgumentException("no location");
            List<Address> addresses = new Geocoder(this, Locale.getDefault())
                    .getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            if (addresses == null || addresses.isEmpty()) {
                bundle.putString(RESULT_DATA_KEY, "no address found");
            } else {
                Address address = addresses.get(0);
                // Prefers "locality, country", e.g. "Paris, France"; if either part is null it
                // falls back to the first address line, which can itself be null.
                String name = address.getLocality() != null && address.getCountryName() != null
                        ? address.getLocality() + ", " + address.getCountryName() : address.getAddressLine(0);
                bundle.putString(RESULT_DATA_KEY, name);
                code = 0;
            }
        } catch (Exception e) {
            // String.valueOf turns a null exception message into the text "null" rather than
            // storing null.
            bundle.putString(RESULT_DATA_KEY, String.valueOf(e.getMessage()));
        }
        receiver.send(code, bundle);
    }
}
