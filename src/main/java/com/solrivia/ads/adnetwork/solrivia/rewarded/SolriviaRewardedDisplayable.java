/*
 * Connects an already loaded rewarded ad unit to the mediation displayable. show attaches a
 * listener that turns each unit callback into the base class's matching emit event, starts the
 * unit, then reports success at once. Display, failure, click, close and reward arrive later
 * through that listener. destroy releases the unit before the base class cleans up.
 */
package com.solrivia.ads.adnetwork.solrivia.rewarded;

import com.solrivia.ads.AdNetworkDisplayable;
import com.solrivia.ads.BaseAdNetworkDisplayable;
import com.solrivia.ads.DisplayListener;
import com.solrivia.ads.mediation.AdFormat;
import com.solrivia.ads.mediation.AdNetworkConfig;
import com.solrivia.ads.mediation.LogService;
import com.solrivia.org.prebid.mobile.api.exceptions.AdException;
import com.solrivia.org.prebid.mobile.api.rendering.RewardedAdUnit;
import com.solrivia.org.prebid.mobile.api.rendering.listeners.RewardedAdUnitListener;

/**
 * Shows a loaded rewarded unit; its listener now reports display, click and close, and the reward.
 */
public class SolriviaRewardedDisplayable extends BaseAdNetworkDisplayable {
    private final RewardedAdUnit rewardedAdUnit;

    public SolriviaRewardedDisplayable(LogService logService, String logSessionId, AdNetworkConfig adNetworkConfig,
              int adNetworkConfigIndex, AdFormat adFormat, RewardedAdUnit rewardedAdUnit) {
        super(logService, logSessionId, adNetworkConfig, adNetworkConfigIndex, adFormat);
        this.rewardedAdUnit = rewardedAdUnit;
    }

    @Override
    public void show(AdNetworkDisplayable.SuccessListener successListener,
                     AdNetworkDisplayable.ErrorListener errorListener, DisplayListener displayListener) {
        super.show(successListener, errorListener, displayListener);
        // The listener is set at show time, so unit callbacks reach this displayable only from
        // show onward.
        rewardedAdUnit.setRewardedAdUnitListener(new RewardedAdUnitListener() {
            // Loading finished before this object was built, so a load callback carries nothing to
            // report.
            @Override
            public void onAdLoaded(RewardedAdUnit unit) {
            }

            @Override
            public void onAdDisplayed(RewardedAdUnit unit) {
                emitDisplayed();
            }

            @Override
            public void onAdFailed(RewardedAdUnit unit, AdException e) {
                // A show failure is reported as a display failure that carries only the
                // exception's message.
                emitDisplayFailed(e.getMessage());
            }

            @Override
            public void onAdClicked(RewardedAdUnit unit) {
                emitClicked();
            }

            @Override
            public void onAdClosed(RewardedAdUnit unit) {
                emitClosed();
            }

            @Override
            public void onUserEarnedReward(RewardedAdUnit unit) {
                emitRewardCompleted();
            }
        });
        rewardedAdUnit.show();
        // Success is reported as soon as show is called, without waiting for onAdDisplayed; a
        // later failure comes only through emitDisplayFailed.
        emitSuccess(successListener, null);
    }

    @Override
    public boolean isReady() {
        // Reports ready unconditionally; the unit itself is not asked.
        return true;
    }

    @Override
    public void destroy() {
        rewardedAdUnit.destroy();
        super.destroy();
    }
}
