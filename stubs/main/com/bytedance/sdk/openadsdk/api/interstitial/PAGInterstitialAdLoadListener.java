// Stand-in for the Pangle ads SDK (com.bytedance.sdk.openadsdk.api): load outcome.
package com.bytedance.sdk.openadsdk.api.interstitial;

public interface PAGInterstitialAdLoadListener {
    void onError(int code, String message);

    void onAdLoaded(PAGInterstitialAd ad);
}
