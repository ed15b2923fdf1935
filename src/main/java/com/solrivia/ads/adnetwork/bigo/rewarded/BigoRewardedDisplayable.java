/*
 * Shows a loaded Bigo rewarded video and maps SDK callbacks to the base class's events. show
 * registers a RewardAdInteractionListener, then shows the ad, then reports success. Reward
 * completion, impression, click, close and display errors arrive later through that listener.
 * isReady and destroy delegate to the SDK ad.
 */
package com.solrivia.ads.adnetwork.bigo.rewarded;

import android.app.Activity;

import com.solrivia.ads.AdNetworkDisplayable;
import com.solrivia.ads.BaseAdNetworkDisplayable;
import com.solrivia.ads.DisplayListener;
import com.solrivia.ads.mediation.AdFormat;
import com.solrivia.ads.mediation.AdNetworkConfig;
import com.solrivia.ads.mediation.LogService;

import java.lang.ref.WeakReference;

import sg.bigo.ads.api.AdError;
import sg.bigo.ads.api.RewardAdInteractionListener;
import sg.bigo.ads.api.RewardVideoAd;

public class BigoRewardedDisplayable extends BaseAdNetworkDisplayable {

    /**
     * Weak reference so the activity can be collected while this object is waiting to be shown. In
     * that case show reports an error.
     */
    private final WeakReference<Activity> activityRef;
    private final RewardVideoAd rewardVideoAd;

    public BigoRewardedDisplayable(LogService logService, String logSessionId,
                                   AdNetworkConfig adNetworkConfig, int adNetworkConfigIndex,
                                   AdFormat adFormat, Activity activity, RewardVideoAd rewardVideoAd) {
        super(logService, logSessionId, adNetworkConfig, adNetworkConfigIndex, adFormat);
        this.activityRef = new WeakReference<>(activity);
        this.rewardVideoAd = rewardVideoAd;
    }

    @Override
    public void show(AdNetworkDisplayable.SuccessListener successListener,
                     AdNetworkDisplayable.ErrorListener errorListener, DisplayListener displayListener) {
        // Runs the base class's show first, so it happens even when the activity check below
        // fails.
        super.show(successListener, errorListener, displayListener);

        Activity activity = activityRef.get();
        if (activity == null) {
            emitError(errorListener, "activity is null");
            return;
        }

        // The listener is set before show, so callbacks raised during playback, including the
        // reward, are delivered here.
        rewardVideoAd.setAdInteractionListener(new RewardAdInteractionListener() {
            @Override
            public void onAdRewarded() {
                // The reward is signaled by the SDK's rewarded callback, independent of whether
                // the ad is later closed.
                emitRewardCompleted();
            }

            @Override
            public void onAdError(AdError adError) {
                emitDisplayFailed(adError.getMessage());
            }

            // Opening is ignored. The impression callback drives emitDisplayed.
            @Override
            public void onAdOpened() {

            }

            @Override
            public void onAdImpression() {
                emitDisplayed();
            }

            @Override
            public void onAdClicked() {
                emitClicked();
            }

            @Override
            public void onAdClosed() {
                emitClosed();
            }
        });
        rewardVideoAd.show(activity);
        // Success means show was invoked, not that the video played. Failures after this point
        // come through emitDisplayFailed.
        emitSuccess(successListener, null);
    }

    @Override
    public boolean isReady() {
        // Ready until the SDK marks the ad expired. The activity is not considered.
        return !rewardVideoAd.isExpired();
    }

    @Override
    public void destroy() {
        // Releases the SDK ad.
        rewardVideoAd.destroy();
    }
}
