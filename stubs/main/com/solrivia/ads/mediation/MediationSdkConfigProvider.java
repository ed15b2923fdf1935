// Stand-in for the ads SDK's mediation core (com.solrivia.ads.mediation): builds the config once
// from the device's ad id through the SDK's complete(); no server is asked.
package com.solrivia.ads.mediation;

import android.content.Context;

import com.solrivia.ads.base.AndroidAdIdService;
import com.solrivia.ads.base.SdkConfigProvider;
import com.solrivia.ads.base.SdkPlugin;

public abstract class MediationSdkConfigProvider {
    private final Context context;
    private final String key;
    private final SdkPlugin plugin;
    private final AndroidAdIdService adIdService;
    private MediationSdkConfig sdkConfig;

    public MediationSdkConfigProvider(Context context, String key, SdkPlugin plugin, AndroidAdIdService adIdService) {
        this.context = context;
        this.key = key;
        this.plugin = plugin;
        this.adIdService = adIdService;
    }

    public void retrieveSdkConfig(SdkConfigProvider.Listener<MediationSdkConfig> listener) {
        if (sdkConfig != null) {
            listener.onSdkConfigRetrieved(sdkConfig);
        } else {
            // The ad id here comes from the stub service, which gives one random id per process,
            // and the advertising info is always null.
            complete(listener, adIdService.getAdId(), null);
        }
    }

    protected abstract void complete(SdkConfigProvider.Listener<MediationSdkConfig> successListener, String adId,
                                     String advertisingInfo);

    protected Context getContext() {
        return context;
    }

    protected String getKey() {
        return key;
    }

    protected String getPlatform() {
        return "android";
    }

    protected SdkPlugin getPlugin() {
        return plugin;
    }

    protected void setSdkConfig(MediationSdkConfig sdkConfig) {
        this.sdkConfig = sdkConfig;
    }
}
