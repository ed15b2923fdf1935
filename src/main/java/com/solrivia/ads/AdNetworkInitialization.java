/*
 * initialize reports its outcome through one of the two listeners. It may instead throw
 * NoClassDefFoundError or ClassNotFoundException when the network SDK is absent, and
 * BaseAdNetworkLoader turns that into an error message.
 */
package com.solrivia.ads;

import android.content.Context;

import com.solrivia.ads.mediation.AdNetworkConfig;

/**
 * Sets up one ad network's SDK before its loaders run.
 */
public interface AdNetworkInitialization {
    interface SuccessListener {
        void onInitializationSuccess();
    }

    interface ErrorListener {
        void onInitializationError(String error);
    }

    void initialize(
            Context context,
            AdNetworkConfig config,
            SuccessListener successListener,
            ErrorListener errorListener) throws NoClassDefFoundError, ClassNotFoundException;
}
