/*
 * Loads an AppLovin interstitial through the SDK's ad service, using the key stored under "SDKKey"
 * in the network config credentials. When an ad arrives, the ad and the activity are wrapped in an
 * AppLovinInterstitialDisplayable and success is emitted. An error is emitted instead if the
 * activity is gone by then or if the load fails.
 */
package com.solrivia.ads.adnetwork.applovin.interstitial;

import android.app.Activity;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdSize;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkSettings;
import com.solrivia.ads.AdInfo;
import com.solrivia.ads.AdNetworkAdLoader;
import com.solrivia.ads.AdNetworkInitialization;
import com.solrivia.ads.BaseAdNetworkAdLoader;
import com.solrivia.ads.mediation.AdNetworkConfig;
import com.solrivia.ads.mediation.LogService;

import java.lang.ref.WeakReference;

public class AppLovinInterstitialAdLoader extends BaseAdNetworkAdLoader {

    public AppLovinInterstitialAdLoader(
            AdNetworkInitialization adNetworkInitialization,
            Activity context,
            LogService logService,
            String logSessionId,
            AdNetworkConfig adNetworkConfig,
            int adNetworkConfigIndex,
            AdInfo adInfo) {
        super(adNetworkInitialization,
                context,
                logService,
                logSessionId,
                adNetworkConfig,
                adNetworkConfigIndex,
                adInfo);
    }

    @Override
    protected void loadAd(Activity context, String logSessionId, AdNetworkAdLoader.SuccessListener successListener, AdNetworkAdLoader.ErrorListener errorListener) {
        // Only a weak reference to the activity is held during the asynchronous load, so a pending
        // request does not keep a finished activity from being garbage collected.
        WeakReference<Activity> activityRef = new WeakReference<>(context);

        String sdkKey = (String) this.getAdNetworkConfig().getCredentials().get("SDKKey");
        AppLovinSdk appLovinSdk = AppLovinSdk.getInstance(sdkKey, new AppLovinSdkSettings(context), context);
        // No view is made here, unlike the banner loader; the loaded AppLovinAd object itself is
        // what the displayable receives.
        appLovinSdk.getAdService().loadNextAd(AppLovinAdSize.INTERSTITIAL, new AppLovinAdLoadListener() {
            @Override
            public void adReceived(AppLovinAd appLovinAd) {
                Activity gotContext = activityRef.get();
                // If the activity has been cleared, the received ad is dropped and reported as an
                // error rather than being wrapped with a null activity.
                if (gotContext == null) {
                    emitError(errorListener, "activity is null");
                    return;
                }

                emitSuccess(successListener, new AppLovinInterstitialDisplayable(
                        getLogService(),
                        getLogSessionId(),
                        getAdNetworkConfig(),
                        getAdNetworkConfigIndex(),
                        getAdInfo().getAdFormat(),
                        gotContext,
                        appLovinAd),
                        getAdInfo());
            }

            @Override
            public void failedToReceiveAd(int errorCode) {
                // AppLovin's error code is appended unchanged to the message.
                emitError(errorListener, "failed to load applovin interstitial " + errorCode);
            }
        });
    }

}
