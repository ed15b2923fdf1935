/*
 * Wraps a rewarded ad that the loader preloaded on an incentivized interstitial, and plays it over
 * the stored activity when show is called. After the base show records the listeners, the ad is
 * handed to the SDK with a reward callback and a display listener. The callback fires
 * emitRewardCompleted, and display and hide fire emitDisplayed and emitClosed. Success is emitted
 * as soon as the show call returns, before any of these events.
 */
package com.solrivia.ads.adnetwork.applovin.rewarded;

import android.app.Activity;

import com.applovin.adview.AppLovinIncentivizedInterstitial;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.solrivia.ads.AdNetworkDisplayable;
import com.solrivia.ads.BaseAdNetworkDisplayable;
import com.solrivia.ads.DisplayListener;
import com.solrivia.ads.mediation.AdFormat;
import com.solrivia.ads.mediation.AdNetworkConfig;
import com.solrivia.ads.mediation.LogService;

/**
 * Shows a preloaded AppLovin rewarded ad and forwards its display events and reward.
 */
public class AppLovinRewardedDisplayable extends BaseAdNetworkDisplayable {
    private final Activity activity;
    private final AppLovinIncentivizedInterstitial incentivizedInterstitial;
    private final AppLovinAd appLovinAd;

    public AppLovinRewardedDisplayable(LogService logService, String logSessionId, AdNetworkConfig adNetworkConfig,
                                       int adNetworkConfigIndex, AdFormat adFormat, Activity activity,
                                       AppLovinIncentivizedInterstitial incentivizedInterstitial, AppLovinAd appLovinAd) {
        super(logService, logSessionId, adNetworkConfig, adNetworkConfigIndex, adFormat);
        this.activity = activity;
        this.incentivizedInterstitial = incentivizedInterstitial;
        this.appLovinAd = appLovinAd;
    }

    @Override
    public void show(AdNetworkDisplayable.SuccessListener successListener,
                     AdNetworkDisplayable.ErrorListener errorListener, DisplayListener displayListener) {
        super.show(successListener, errorListener, displayListener);
        // The lambda ignores both of its arguments and reports the reward on any call. The null
        // leaves the fourth listener slot empty, so no events from that slot are forwarded.
        incentivizedInterstitial.show(appLovinAd, activity, (ad, response) -> emitRewardCompleted(), null,
                new AppLovinAdDisplayListener() {
                    @Override
                    public void adDisplayed(AppLovinAd ad) {
                        emitDisplayed();
                    }

                    @Override
                    public void adHidden(AppLovinAd ad) {
                        emitClosed();
                    }
                });
        emitSuccess(successListener, null);
    }

    @Override
    public boolean isReady() {
        // Always true; the preloaded ad is not rechecked against the SDK here.
        return true;
    }
}
