/*
 * onFailure receives the exception's message, which may be null.
 */
package com.studio.weather.datasource.remote;

/**
 * Result of the geocoding tasks, on the main thread: the current place they stored and its id, or
 * the failure.
 */
public interface AddressCallback {
    void onSuccess(String address, long addressId);

    void onFailure(String message);
}
