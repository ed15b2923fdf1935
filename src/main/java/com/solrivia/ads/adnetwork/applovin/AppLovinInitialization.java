/*
 * initializeAdNetwork reads the "SDKKey" credential, gets the AppLovin SDK instance for that key
 * with new settings for the context, and initializes it with a configuration built from the same
 * key. The completion callback reports success through the base class's emitSuccess without
 * looking at the returned SDK configuration.
 */
package com.solrivia.ads.adnetwork.applovin;

import android.content.Context;

import com.solrivia.ads.AdsContext;
import com.solrivia.ads.BaseAdNetworkInitialization;
import com.solrivia.ads.mediation.AdNetworkConfig;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkInitializationConfiguration;
import com.applovin.sdk.AppLovinSdkSettings;

/**
 * Initializes the AppLovin SDK instance for the "SDKKey" credential, the one the loaders load with.
 */
public class AppLovinInitialization extends BaseAdNetworkInitialization {

    public AppLovinInitialization(AdsContext adsContext) {
        super(adsContext);
    }

    @Override
    protected void initializeAdNetwork(Context context, AdNetworkConfig config,
                                       SuccessListener successListener, ErrorListener errorListener) {
        String sdkKey = config.getCredentials().get("SDKKey");
        AppLovinSdk.getInstance(sdkKey, new AppLovinSdkSettings(context), context).initialize(
                AppLovinSdkInitializationConfiguration.builder(sdkKey).build(),
                sdkConfiguration -> emitSuccess(successListener));
    }
}
