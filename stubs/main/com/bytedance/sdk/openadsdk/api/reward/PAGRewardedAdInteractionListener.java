// Stand-in for the Pangle ads SDK (com.bytedance.sdk.openadsdk.api): events of a shown ad.
package com.bytedance.sdk.openadsdk.api.reward;

public interface PAGRewardedAdInteractionListener {
    void onAdShowed();

    void onAdClicked();

    void onAdDismissed();

    void onUserEarnedReward();
}
