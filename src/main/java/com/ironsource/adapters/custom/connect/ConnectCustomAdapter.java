/*
 * Starts the SolriviaConnect SDK when mediation asks this network to initialize. It reads a String
 * under the lowercase key "sdkkey" from the ad configuration. A missing configuration or a missing
 * or non-string key ends at once with code 1002 and never reaches the SDK. Otherwise the plugin
 * identity is set, initialize runs, and its asynchronous result becomes onInitSuccess, or
 * onInitFailed with code 1000 and the SDK's message. Every listener call is guarded against a null
 * listener, so a null listener just drops the outcome.
 */
package com.ironsource.adapters.custom.connect;

import android.content.Context;

import com.solrivia.ads.SolriviaConnect;
import com.solrivia.ads.InitializationListener;
import com.solrivia.ads.base.SdkPlugin;
import com.ironsource.mediationsdk.adunit.adapter.BaseAdapter;
import com.ironsource.mediationsdk.adunit.adapter.listener.NetworkInitializationListener;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdData;

import java.util.Map;

/**
 * Bridges the mediation init call to SolriviaConnect, passing the configured key and relaying the
 * outcome to the mediation listener.
 */
public class ConnectCustomAdapter extends BaseAdapter {

    /**
     * Reported to mediation through getAdapterVersion.
     */
    public static final String ADAPTER_VERSION = "1.0.3";


    @Override
    public String getAdapterVersion() {
        return ADAPTER_VERSION;
    }

    @Override
    public String getNetworkSDKVersion() {
        // A fixed literal; it is not read from the SDK at run time.
        return "3.0.9";
    }

    @Override
    public void init(AdData adData, Context context, NetworkInitializationListener networkInitializationListener) {
        Map<String, Object> cfg = adData.getConfiguration();
        // With no configuration there is no key to read, so this fails the same way as a missing
        // key.
        if (cfg == null) {
            if (networkInitializationListener != null) {
                networkInitializationListener.onInitFailed(1002, "missing sdkKey");
            }
            return ;
        }
        Object obj = cfg.get("sdkkey");
        // instanceof is false for null, so an absent key and a key of another type both end up
        // here.
        if (!(obj instanceof String)) {
            if (networkInitializationListener != null) {
                networkInitializationListener.onInitFailed(1002, "missing sdkKey");
            }
            return ;
        }

        String connectSdkKey = (String) obj;
        // The plugin must be set before initialize so the SDK starts knowing which mediation layer
        // drives it.
        SolriviaConnect.setSdkPlugin(SdkPlugin.IRONSOURCE);
        SolriviaConnect.initialize(context, connectSdkKey, new InitializationListener() {
            @Override
            public void onInitializationSuccess() {
                if (networkInitializationListener != null) {
                    networkInitializationListener.onInitSuccess();
                }
            }

            @Override
            public void onInitializationError(String s) {
                if (networkInitializationListener != null) {
                    // SDK errors use code 1000, which tells them apart from the 1002 configuration
                    // failures above.
                    networkInitializationListener.onInitFailed(1000, s);
                }
            }
        });
    }
}
