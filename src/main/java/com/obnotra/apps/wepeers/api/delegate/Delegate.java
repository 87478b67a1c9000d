package com.obnotra.apps.wepeers.api.delegate;

/**
 * Callback of an AccountAsync call: onSuccess gets a body whose status is "1", onFail any other body.
 */
public interface Delegate {
    void onSuccess(String resul);

    void onFail(String resul);
}
