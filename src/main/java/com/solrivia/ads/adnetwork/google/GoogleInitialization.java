package com.solrivia.ads.adnetwork.google;

import android.content.Context;

import com.solrivia.ads.AdsContext;
import com.solrivia.ads.BaseAdNetworkInitialization;
import com.solrivia.ads.mediation.AdNetworkConfig;
import com.google.android.gms.ads.MobileAds;

/**
 * Initializes Google Mobile Ads; the app id comes from the app manifest, not the config.
 */
public class GoogleInitialization extends BaseAdNetworkInitialization {

    public GoogleInitialization(AdsContext adsContext) {
        super(adsContext);
    }

    @Override
    protected void initializeAdNetwork(Context context, AdNetworkConfig config,
                                       SuccessListener successListener, ErrorListener errorListener) {
        MobileAds.initialize(context, status -> emitSuccess(successListener));
    }
}
