// Stand-in for the Pangle ads SDK (com.bytedance.sdk.openadsdk.api): banner load outcome.
package com.bytedance.sdk.openadsdk.api.banner;

public interface PAGBannerAdLoadListener {
    void onError(int code, String message);

    void onAdLoaded(PAGBannerAd ad);
}
