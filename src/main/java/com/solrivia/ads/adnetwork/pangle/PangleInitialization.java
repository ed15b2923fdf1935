/*
 * Starts the Pangle SDK for the base initialization class, with a config whose app id is the "App
 * ID" credential; the key contains a space. The init callback alone decides the outcome: success
 * goes to the success listener, and a failure goes to the error listener.
 */
package com.solrivia.ads.adnetwork.pangle;

import android.content.Context;

import com.solrivia.ads.AdsContext;
import com.solrivia.ads.BaseAdNetworkInitialization;
import com.solrivia.ads.mediation.AdNetworkConfig;
import com.bytedance.sdk.openadsdk.api.init.PAGConfig;
import com.bytedance.sdk.openadsdk.api.init.PAGSdk;

/**
 * Initializes the Pangle SDK with the "App ID" credential.
 */
public class PangleInitialization extends BaseAdNetworkInitialization {

    public PangleInitialization(AdsContext adsContext) {
        super(adsContext);
    }

    @Override
    protected void initializeAdNetwork(Context context, AdNetworkConfig config,
                                       SuccessListener successListener, ErrorListener errorListener) {
        // The key is matched exactly, space included, so an entry named "AppId" would not be
        // found.
        PAGSdk.init(context, new PAGConfig.Builder().appId(config.getCredentials().get("App ID")).build(),
                new PAGSdk.PAGInitCallback() {
                    @Override
                    public void success() {
                        emitSuccess(successListener);
                    }

                    // Only the message reaches the listener; the numeric error code is dropped.
                    @Override
                    public void fail(int code, String message) {
                        emitError(errorListener, message);
                    }
                });
    }
}
