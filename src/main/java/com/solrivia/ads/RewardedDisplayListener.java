package com.solrivia.ads;

/**
 * Display events of a rewarded ad, with the reward.
 */
public interface RewardedDisplayListener extends DisplayListener {
    void onRewarded(String network);
}
