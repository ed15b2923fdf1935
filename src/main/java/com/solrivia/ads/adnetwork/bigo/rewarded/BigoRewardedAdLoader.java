/*
 * Prepares a Bigo rewarded video for the mediation layer as a BigoRewardedDisplayable. If the
 * price loader supplied an already loaded ad, loadAd wraps it immediately. Otherwise it requests a
 * new ad for the "SlotId" credential and builds the displayable inside the SDK load listener. Both
 * paths report the same AdInfo given to the constructor.
 */
package com.solrivia.ads.adnetwork.bigo.rewarded;

import android.app.Activity;

import com.solrivia.ads.AdInfo;
import com.solrivia.ads.AdNetworkAdLoader;
import com.solrivia.ads.AdNetworkInitialization;
import com.solrivia.ads.BaseAdNetworkAdLoader;
import com.solrivia.ads.mediation.AdNetworkConfig;
import com.solrivia.ads.mediation.LogService;

import sg.bigo.ads.api.AdError;
import sg.bigo.ads.api.AdLoadListener;
import sg.bigo.ads.api.RewardVideoAd;
import sg.bigo.ads.api.RewardVideoAdLoader;
import sg.bigo.ads.api.RewardVideoAdRequest;

public class BigoRewardedAdLoader extends BaseAdNetworkAdLoader {

    /**
     * Holds the ad preloaded by BigoRewardedPriceLoader, or null when a fresh request is needed.
     * Nothing here reassigns it, so repeated loadAd calls reuse the same ad.
     */
    private RewardVideoAd rewardVideoAd;

    public BigoRewardedAdLoader(AdNetworkInitialization adNetworkInitialization, Activity activity,
                                LogService logService, String logSessionId, AdNetworkConfig adNetworkConfig,
                                int adNetworkConfigIndex, AdInfo adInfo, RewardVideoAd rewardVideoAd) {
        super(adNetworkInitialization, activity, logService, logSessionId, adNetworkConfig,
                adNetworkConfigIndex, adInfo);
        this.rewardVideoAd = rewardVideoAd;
    }

    @Override
    protected void loadAd(final Activity activity, final String placementId,
                          final AdNetworkAdLoader.SuccessListener successListener,
                          final AdNetworkAdLoader.ErrorListener errorListener) {
        // A preloaded ad is wrapped at once with the caller's activity. No request is made and
        // success is emitted synchronously.
        if (rewardVideoAd != null) {
            emitSuccess(successListener,
                    new BigoRewardedDisplayable(getLogService(), getLogSessionId(), getAdNetworkConfig(),
                            getAdNetworkConfigIndex(), getAdInfo().getAdFormat(), activity, rewardVideoAd), getAdInfo());
            return;
        }
        // Reads the slot from the credentials map. A value in that entry that is not a String
        // makes the cast throw ClassCastException.
        RewardVideoAdRequest adRequest = (RewardVideoAdRequest) new RewardVideoAdRequest.Builder()
                .withSlotId((String) getAdNetworkConfig().getCredentials().get("SlotId"))
                .build();

        RewardVideoAdLoader adLoader = (RewardVideoAdLoader) new RewardVideoAdLoader.Builder()
                .withAdLoadListener(new AdLoadListener<RewardVideoAd>() {
                    @Override
                    public void onError(AdError adError) {
                        // Passes on only the SDK's error message.
                        emitError(errorListener, adError.getMessage());
                    }

                    @Override
                    public void onAdLoaded(RewardVideoAd ad) {
                        // The load completes asynchronously, so the activity is checked again
                        // here. A missing activity becomes an error instead of a displayable.
                        Activity activity = getActivity();
                        if (activity == null) {
                            emitError(errorListener, "activity is null");
                            return;
                        }
                        emitSuccess(successListener,
                                new BigoRewardedDisplayable(getLogService(), getLogSessionId(), getAdNetworkConfig(),
                                        getAdNetworkConfigIndex(), getAdInfo().getAdFormat(), activity, ad), getAdInfo());
                    }
                })
                .build();
        // Sends the request. The outcome is delivered only through the listener.
        adLoader.loadAd(adRequest);
    }
}
