/*
 * Starts the StartApp SDK for the mediation layer and reports success right after the init call
 * returns.
 */
package com.solrivia.ads.adnetwork.startapp;

import android.content.Context;

import com.solrivia.ads.AdsContext;
import com.solrivia.ads.BaseAdNetworkInitialization;
import com.solrivia.ads.mediation.AdNetworkConfig;
import com.startapp.sdk.adsbase.StartAppSDK;

/**
 * Initializes the StartApp SDK with the "appId" credential, with return ads off.
 */
public class StartAppInitialization extends BaseAdNetworkInitialization {

    public StartAppInitialization(AdsContext adsContext) {
        super(adsContext);
    }

    @Override
    protected void initializeAdNetwork(Context context, AdNetworkConfig config,
                                       SuccessListener successListener, ErrorListener errorListener) {
        // When the credentials lack appId, Map.get yields null and that null is passed to the SDK
        // as is.
        StartAppSDK.init(context, config.getCredentials().get("appId"), false);
        // Success is emitted as soon as init returns; no SDK callback is awaited.
        emitSuccess(successListener);
    }
}
