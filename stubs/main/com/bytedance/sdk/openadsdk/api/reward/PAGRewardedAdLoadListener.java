// Stand-in for the Pangle ads SDK (com.bytedance.sdk.openadsdk.api): load outcome.
package com.bytedance.sdk.openadsdk.api.reward;

public interface PAGRewardedAdLoadListener {
    void onError(int code, String message);

    void onAdLoaded(PAGRewardedAd ad);
}
