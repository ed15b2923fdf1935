// Stand-in for the IronSource mediation SDK's adapter API, which loads this custom adapter: rewarded video events.
package com.ironsource.mediationsdk.adunit.adapter.listener;

public interface RewardedVideoAdListener extends InterstitialAdListener {
    void onAdRewarded();
}
