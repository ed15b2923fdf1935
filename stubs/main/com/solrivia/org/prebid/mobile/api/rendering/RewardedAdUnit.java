// Stand-in for the ads SDK's bundled Prebid Mobile fork (com.solrivia.org.prebid.mobile), which bids on the
// exchange's server: a rewarded ad that plays through at once when shown.
package com.solrivia.org.prebid.mobile.api.rendering;

import android.content.Context;

import com.solrivia.org.prebid.mobile.api.rendering.listeners.RewardedAdUnitListener;

public class RewardedAdUnit extends BaseInterstitialAdUnit {
    private RewardedAdUnitListener listener;

    public RewardedAdUnit(Context context, String configId) {
    }

    public void setRewardedAdUnitListener(RewardedAdUnitListener listener) {
        this.listener = listener;
    }

    @Override
    void onLoaded() {
        listener.onAdLoaded(this);
    }

    public void show() {
        listener.onAdDisplayed(this);
        listener.onUserEarnedReward(this);
        listener.onAdClosed(this);
    }
}
