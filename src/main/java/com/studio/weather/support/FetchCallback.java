/*
 * Receives the outcome of a location fetch: either the id of the stored address or the failure.
 */
package com.studio.weather.support;

public interface FetchCallback {
    void onSuccess(long addressId);

    void onError(Exception e);
}
