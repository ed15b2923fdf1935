/*
 * Wraps an already loaded Google rewarded ad so the mediation layer can present it over the stored
 * activity. show first lets the base class record the listeners. It then installs a full-screen
 * callback that maps shown and dismissed to emitDisplayed and emitClosed. Finally it shows the ad
 * with a reward handler that fires emitRewardCompleted. Success is emitted right after the show
 * call, without waiting for the ad to appear.
 */
package com.solrivia.ads.adnetwork.google.rewarded;

import android.app.Activity;

import com.solrivia.ads.AdNetworkDisplayable;
import com.solrivia.ads.BaseAdNetworkDisplayable;
import com.solrivia.ads.DisplayListener;
import com.solrivia.ads.mediation.AdFormat;
import com.solrivia.ads.mediation.AdNetworkConfig;
import com.solrivia.ads.mediation.LogService;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.rewarded.RewardedAd;

/**
 * Shows a loaded Google rewarded ad and forwards its display events and reward.
 */
public class GoogleRewardedDisplayable extends BaseAdNetworkDisplayable {
    private final Activity activity;
    private final RewardedAd rewardedAd;

    public GoogleRewardedDisplayable(LogService logService, String logSessionId, AdNetworkConfig adNetworkConfig,
                                     int adNetworkConfigIndex, AdFormat adFormat, Activity activity, RewardedAd rewardedAd) {
        super(logService, logSessionId, adNetworkConfig, adNetworkConfigIndex, adFormat);
        this.activity = activity;
        this.rewardedAd = rewardedAd;
    }

    @Override
    public void show(AdNetworkDisplayable.SuccessListener successListener,
                     AdNetworkDisplayable.ErrorListener errorListener, DisplayListener displayListener) {
        super.show(successListener, errorListener, displayListener);
        // Installed before show, so the shown callback from this presentation reaches the emitter.
        // Other callbacks are not overridden, so they are not forwarded.
        rewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdShowedFullScreenContent() {
                emitDisplayed();
            }

            @Override
            public void onAdDismissedFullScreenContent() {
                emitClosed();
            }
        });
        // The reward item is ignored; only the fact that a reward was earned is reported.
        rewardedAd.show(activity, rewardItem -> emitRewardCompleted());
        emitSuccess(successListener, null);
    }

    @Override
    public boolean isReady() {
        // Always true; the loaded ad is not rechecked.
        return true;
    }
}
