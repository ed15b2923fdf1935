/*
 * Wraps a loaded Pangle rewarded ad and presents it over the stored activity. show first lets the
 * base class record the listeners. It then installs an interaction listener that maps showed,
 * clicked, dismissed and reward earned to the matching emitters. Finally it starts the ad and
 * emits success straight away. The reward is signalled only through onUserEarnedReward, and the
 * emitters are called in whatever order the SDK calls back.
 */
package com.solrivia.ads.adnetwork.pangle.rewarded;

import android.app.Activity;

import com.solrivia.ads.AdNetworkDisplayable;
import com.solrivia.ads.BaseAdNetworkDisplayable;
import com.solrivia.ads.DisplayListener;
import com.solrivia.ads.mediation.AdFormat;
import com.solrivia.ads.mediation.AdNetworkConfig;
import com.solrivia.ads.mediation.LogService;
import com.bytedance.sdk.openadsdk.api.reward.PAGRewardedAd;
import com.bytedance.sdk.openadsdk.api.reward.PAGRewardedAdInteractionListener;

/**
 * Shows a loaded Pangle rewarded ad and forwards its callbacks, the reward included.
 */
public class PangleRewardedDisplayable extends BaseAdNetworkDisplayable {
    private final Activity activity;
    private final PAGRewardedAd rewardedAd;

    public PangleRewardedDisplayable(LogService logService, String logSessionId, AdNetworkConfig adNetworkConfig,
                                     int adNetworkConfigIndex, AdFormat adFormat, Activity activity,
                                     PAGRewardedAd rewardedAd) {
        super(logService, logSessionId, adNetworkConfig, adNetworkConfigIndex, adFormat);
        this.activity = activity;
        this.rewardedAd = rewardedAd;
    }

    @Override
    public void show(AdNetworkDisplayable.SuccessListener successListener,
                     AdNetworkDisplayable.ErrorListener errorListener, DisplayListener displayListener) {
        super.show(successListener, errorListener, displayListener);
        // Installed before show, so no forwarded callback from this presentation is lost.
        rewardedAd.setAdInteractionListener(new PAGRewardedAdInteractionListener() {
            @Override
            public void onAdShowed() {
                emitDisplayed();
            }

            @Override
            public void onAdClicked() {
                emitClicked();
            }

            @Override
            public void onAdDismissed() {
                emitClosed();
            }

            @Override
            public void onUserEarnedReward() {
                // No reward amount or type is passed on; only the fact that a reward was earned.
                emitRewardCompleted();
            }
        });
        rewardedAd.show(activity);
        emitSuccess(successListener, null);
    }

    @Override
    public boolean isReady() {
        // Always true; readiness is never asked of the SDK.
        return true;
    }
}
