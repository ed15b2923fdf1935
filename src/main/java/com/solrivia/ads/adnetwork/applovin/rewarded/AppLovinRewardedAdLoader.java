/*
 * Loads an AppLovin rewarded (incentivized interstitial) ad for the mediation layer and wraps it
 * for display. loadAd builds an SDK instance from the configured key and preloads one ad. It then
 * reports, through the base class's emit helpers, either a displayable that carries both the
 * interstitial and the received ad, or an error message.
 */
package com.solrivia.ads.adnetwork.applovin.rewarded;

import android.app.Activity;

import com.applovin.adview.AppLovinIncentivizedInterstitial;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkSettings;
import com.solrivia.ads.AdInfo;
import com.solrivia.ads.AdNetworkAdLoader;
import com.solrivia.ads.AdNetworkInitialization;
import com.solrivia.ads.BaseAdNetworkAdLoader;
import com.solrivia.ads.mediation.AdNetworkConfig;
import com.solrivia.ads.mediation.LogService;

import java.lang.ref.WeakReference;

public class AppLovinRewardedAdLoader extends BaseAdNetworkAdLoader {

    public AppLovinRewardedAdLoader(AdNetworkInitialization adNetworkInitialization,
                             Activity activity, LogService logService, String logSessionId, AdNetworkConfig adNetworkConfig, int adNetworkConfigIndex, AdInfo adInfo) {
        super(adNetworkInitialization, activity, logService, logSessionId, adNetworkConfig, adNetworkConfigIndex, adInfo);
    }

    @Override
    protected void loadAd(Activity activity, String placement,
                          final AdNetworkAdLoader.SuccessListener successListener, final AdNetworkAdLoader.ErrorListener errorListener) {
        // Held weakly so the pending preload listener does not keep the activity alive. If the
        // activity has been collected by the time the ad arrives, the load is reported as failed.
        WeakReference<Activity> activityRef = new WeakReference<>(activity);

        // The SDK key comes from the network config's credentials map under "SDKKey".
        AppLovinSdk sdk = AppLovinSdk.getInstance(getAdNetworkConfig().getCredentials().get("SDKKey"), new AppLovinSdkSettings(activity), activity);

        // This is final because the listener captures it and passes it to the displayable, which
        // shows this same preloaded instance.
        final AppLovinIncentivizedInterstitial incentivizedInterstitial = AppLovinIncentivizedInterstitial.create(sdk);

        incentivizedInterstitial.preload(new AppLovinAdLoadListener() {
            @Override
            public void adReceived(AppLovinAd appLovinAd) {
                Activity activity = activityRef.get();
                if (activity == null) {
                    emitError(errorListener, "activity is null");
                    return;
                }
                emitSuccess(successListener, new AppLovinRewardedDisplayable(getLogService(), getLogSessionId(), getAdNetworkConfig(),
                        getAdNetworkConfigIndex(), getAdInfo().getAdFormat(), activity, incentivizedInterstitial, appLovinAd), getAdInfo());
            }

            @Override
            public void failedToReceiveAd(int i) {
                // The int is AppLovin's error code and is appended as is, so code -1 gives "failed
                // to load applovin interstitial -1".
                emitError(errorListener, "failed to load applovin interstitial " + i);
            }
        });
    }
}
