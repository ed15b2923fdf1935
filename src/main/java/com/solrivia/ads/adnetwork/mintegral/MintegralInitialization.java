/*
 * Starts the Mintegral SDK through its factory singleton for the base initialization class. The
 * network's "appId" and "appKey" credentials are turned into the SDK's configuration map. The
 * SDK's init status listener decides the outcome: success reaches the success listener, and a
 * failure passes its message to the error listener.
 */
package com.solrivia.ads.adnetwork.mintegral;

import android.content.Context;

import com.solrivia.ads.AdsContext;
import com.solrivia.ads.BaseAdNetworkInitialization;
import com.solrivia.ads.mediation.AdNetworkConfig;
import com.mbridge.msdk.MBridgeSDK;
import com.mbridge.msdk.out.MBridgeSDKFactory;
import com.mbridge.msdk.out.SDKInitStatusListener;

/**
 * Initializes the Mintegral SDK with the "appId" and "appKey" credentials.
 */
public class MintegralInitialization extends BaseAdNetworkInitialization {

    public MintegralInitialization(AdsContext adsContext) {
        super(adsContext);
    }

    @Override
    protected void initializeAdNetwork(Context context, AdNetworkConfig config,
                                       SuccessListener successListener, ErrorListener errorListener) {
        MBridgeSDK sdk = MBridgeSDKFactory.getMBridgeSDK();
        // Both keys are looked up by exact, case-sensitive name. They differ in case from other
        // networks' keys, for example "AppId" for Bigo.
        sdk.init(sdk.getMBConfigurationMap(config.getCredentials().get("appId"), config.getCredentials().get("appKey")),
                context, new SDKInitStatusListener() {
                    @Override
                    public void onInitSuccess() {
                        emitSuccess(successListener);
                    }

                    @Override
                    public void onInitFail(String errorMessage) {
                        emitError(errorListener, errorMessage);
                    }
                });
    }
}
