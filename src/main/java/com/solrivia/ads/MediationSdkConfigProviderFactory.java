/*
 * Lazily builds one process-wide MediationSdkConfigProvider and returns that same object on later
 * calls. The provider is made from the shared AdsContext's sdk key and plugin plus an Android ad
 * id service. Its complete hook assembles a MediationSdkConfig from the key, platform, plugin, SDK
 * version, app package name, ad id, installed providers JSON and advertising info. It stores that
 * config and then hands it to the listener.
 */
package com.solrivia.ads;

import android.content.Context;

import com.solrivia.ads.base.AndroidAdIdService;
import com.solrivia.ads.base.SdkConfigProvider;
import com.solrivia.ads.mediation.MediationSdkConfig;
import com.solrivia.ads.mediation.MediationSdkConfigProvider;
import com.solrivia.ads.mediation.common.Utilities;

public class MediationSdkConfigProviderFactory {
    private MediationSdkConfigProvider mediationSdkConfigProvider = null;

    private static MediationSdkConfigProviderFactory instance;

    public static MediationSdkConfigProviderFactory getInstance() {
        if (instance == null) {
            synchronized (MediationSdkConfigProviderFactory.class) {
                if (instance == null) {
                    instance = new MediationSdkConfigProviderFactory();
                }
            }
        }
        return instance;
    }

    private MediationSdkConfigProviderFactory() {

    }

    /**
     * The method lock stops two callers from each building a provider. Only the first call's
     * context is used, and later calls get the cached provider whatever context they pass.
     */
    public synchronized MediationSdkConfigProvider getMediationSdkConfigProvider(Context context) {
        if (mediationSdkConfigProvider == null) {
            AndroidAdIdService adIdService = new AndroidAdIdService(context);
            // The sdk key and plugin are read only once, when the provider is first built, so
            // values set in AdsContext after that are not passed in here.
            mediationSdkConfigProvider = new MediationSdkConfigProvider(
                    context,
                    AdsContextHolder.getAdsContext().getSdkKey(),
                    AdsContextHolder.getAdsContext().getSdkPlugin(),
                    adIdService) {
                @Override
                protected void complete(SdkConfigProvider.Listener<MediationSdkConfig> successListener, String adId, String advertisingInfo) {
                    MediationSdkConfig mediationSdkConfig = new MediationSdkConfig(
                            getKey(),
                            getPlatform(),
                            getPlugin(),
                            SolriviaConnect.VERSION,
                            getContext().getPackageName(),
                            adId,
                            Utilities.getInstalledProvidersJson(getContext()),
                            advertisingInfo
                    );
                    // The config is stored before the listener is notified, so it is already set
                    // by the time onSdkConfigRetrieved runs.
                    setSdkConfig(mediationSdkConfig);
                    successListener.onSdkConfigRetrieved(mediationSdkConfig);
                }
            };
        }
        return mediationSdkConfigProvider;
    }
}
