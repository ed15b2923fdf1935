/*
 * Starts the Bigo SDK for the base initialization class. It builds the SDK config from the "AppId"
 * credential and reports success when the SDK's completion callback runs.
 */
package com.solrivia.ads.adnetwork.bigo;

import android.content.Context;

import com.solrivia.ads.AdsContext;
import com.solrivia.ads.BaseAdNetworkInitialization;
import com.solrivia.ads.mediation.AdNetworkConfig;

import sg.bigo.ads.BigoAdSdk;
import sg.bigo.ads.api.AdConfig;

/**
 * Initializes the Bigo SDK with the "AppId" credential.
 */
public class BigoInitialization extends BaseAdNetworkInitialization {

    public BigoInitialization(AdsContext adsContext) {
        super(adsContext);
    }

    @Override
    protected void initializeAdNetwork(Context context, AdNetworkConfig config,
                                       SuccessListener successListener, ErrorListener errorListener) {
        // The error listener is never called here; only the completion callback leads to a report.
        BigoAdSdk.initialize(context, new AdConfig.Builder().setAppId(config.getCredentials().get("AppId")).build(),
                () -> emitSuccess(successListener));
    }
}
