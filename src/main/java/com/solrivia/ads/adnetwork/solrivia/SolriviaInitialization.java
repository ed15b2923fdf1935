/*
 * Starts the bundled Prebid client for the base initialization class, without reading the config.
 * The init callback's status decides the outcome: FAILED becomes an error with a fixed message,
 * and any other status counts as success.
 */
package com.solrivia.ads.adnetwork.solrivia;

import android.content.Context;

import com.solrivia.ads.AdsContext;
import com.solrivia.ads.BaseAdNetworkInitialization;
import com.solrivia.ads.mediation.AdNetworkConfig;
import com.solrivia.org.prebid.mobile.PrebidMobile;
import com.solrivia.org.prebid.mobile.api.data.InitializationStatus;

/**
 * Initializes the bundled Prebid client; the loaders set its account and server on each request.
 */
public class SolriviaInitialization extends BaseAdNetworkInitialization {

    public SolriviaInitialization(AdsContext adsContext) {
        super(adsContext);
    }

    @Override
    protected void initializeAdNetwork(Context context, AdNetworkConfig config,
                                       SuccessListener successListener, ErrorListener errorListener) {
        PrebidMobile.initializeSdk(context, status -> {
            if (status == InitializationStatus.FAILED) {
                emitError(errorListener, "prebid sdk failed to initialize");
            } else {
                emitSuccess(successListener);
            }
        });
    }
}
