/*
 * Counts the users of the single AddressRepository: services attach and detach, and screens call
 * init to pin it open. open builds a new store, resetting the count and the pin, whenever the
 * application context differs.
 */
package com.studio.weather.core;

import android.content.Context;

import com.studio.weather.core.local.database.AddressRepository;

/**
 * Holds the app's one store. Services attach it for their lifetime and detach it when they end;
 * the store is closed when the last one detaches, unless a screen opened it for the app's whole
 * life with init. getRepository is null while it is closed.
 */
public class AppDataManager {
    private static AppDataManager instance;

    private AddressRepository repository;
    private Context appContext;
    private int clients = 0;
    private boolean initialized = false;

    public static synchronized AppDataManager getInstance() {
        if (instance == null) {
            instance = new AppDataManager();
        }
        return instance;
    }

    /**
     * Opens the store for the whole life of the app.
     */
    public synchronized void init(Context context) {
        open(context);
        // Set after open, because open clears the flag when it builds a new store.
        initialized = true;
    }

    public synchronized void attach(Context context) {
        open(context);
        clients++;
    }

    public synchronized void detach(Context context) {
        // Extra detaches stop at zero instead of going negative.
        if (clients > 0) {
            clients--;
        }
        // Example: a service attaches (count 1) and detaches (count 0), and the store closes
        // unless init has run since the store was last opened.
        if (clients == 0 && !initialized && repository != null) {
            repository.close();
            repository = null;
        }
    }

    public AddressRepository getRepository() {
        return repository;
    }

    /**
     * The application context the store was opened with, or null before.
     */
    public Context getContext() {
        return appContext;
    }

    public LocationManager getLocationManager() {
        // A new manager is made on each call, with a null context until the store has first been
        // opened.
        return new LocationManager(appContext);
    }

    private void open(Context context) {
        Context app = context.getApplicationContext();
        // Another application object (a new test run) gets a store of its own.
        if (repository == null || app != appContext) {
            appContext = app;
            repository = new AddressRepository(app);
            // Attaches counted against the old store no longer count for the new one.
            clients = 0;
            initialized = false;
        }
    }
}
