package com.solrivia.ads;

import android.app.Activity;

import com.solrivia.ads.mediation.AdFormat;

/**
 * Rewarded full-screen ad; show it with a RewardedDisplayListener to hear of the reward.
 */
public class Rewarded extends Interstitial {
    public Rewarded(Activity activity) {
        super(activity, AdFormat.REWARDED);
    }
}
