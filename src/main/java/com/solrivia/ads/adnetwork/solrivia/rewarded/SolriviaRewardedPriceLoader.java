/*
 * Prices a rewarded placement with a Prebid bid request. It needs an Activity before doing
 * anything, and then applies the same global Prebid setup and unit settings as
 * SolriviaRewardedAdLoader, so a change to either setup must be mirrored in the other. When the
 * bid returns, the winning price is read and the loaded unit is passed, together with an AdInfo
 * carrying that price, to a new SolriviaRewardedAdLoader.
 */
package com.solrivia.ads.adnetwork.solrivia.rewarded;

import android.app.Activity;

import com.solrivia.ads.AdInfo;
import com.solrivia.ads.AdNetworkConfigExt;
import com.solrivia.ads.AdNetworkInitialization;
import com.solrivia.ads.AdNetworkPriceLoader;
import com.solrivia.ads.AdsContext;
import com.solrivia.ads.BaseAdNetworkPriceLoader;
import com.solrivia.ads.adnetwork.solrivia.PlacementEcpmExtractor;
import com.solrivia.ads.mediation.AdFormat;
import com.solrivia.ads.mediation.AdNetworkConfig;
import com.solrivia.ads.mediation.LogService;
import com.solrivia.org.prebid.mobile.Host;
import com.solrivia.org.prebid.mobile.PrebidMobile;
import com.solrivia.org.prebid.mobile.api.exceptions.AdException;
import com.solrivia.org.prebid.mobile.api.rendering.RewardedAdUnit;
import com.solrivia.org.prebid.mobile.api.rendering.listeners.RewardedAdUnitListener;

/**
 * Runs a Prebid bid request for a rewarded placement to learn its price. The loaded unit then goes
 * to SolriviaRewardedAdLoader, so the ad is not requested twice.
 */
public class SolriviaRewardedPriceLoader extends BaseAdNetworkPriceLoader {
    /**
     * SolriviaRewardedAdLoader also uses this id when it makes its own request, so both paths share
     * one Prebid config.
     */
    public static final String CONFIG_ID = "prebid-ita-video-rewarded-320-480";

    public SolriviaRewardedPriceLoader(AdNetworkInitialization adNetworkInitialization,
                                      Activity activity, LogService logService, String sessionId,
                                      AdNetworkConfig adNetworkConfig, int adNetworkConfigIndex,
                                      AdFormat adFormat) {
        super(adNetworkInitialization, activity, logService, sessionId, adNetworkConfig, adNetworkConfigIndex, adFormat);
    }


    @Override
    protected void loadPrice(String placementId, AdNetworkPriceLoader.SuccessListener successListener,
                             AdNetworkPriceLoader.ErrorListener errorListener) {
        // The unit cannot be built without an Activity, so the request fails at once and nothing
        // is sent.
        Activity activity = getActivity();
        if (activity == null) {
            emitError(errorListener, "Activity is null");
            return;
        }

        AdsContext adsContext = getAdsContext();
        if (adsContext != null) {
            // The account id is the text before the first colon of the SDK key, so "acc42:xyz"
            // gives "acc42".
            String[] split = adsContext.getSdkKey().split(":");
            if (split.length > 0) {
                String accountId = split[0];
                PrebidMobile.setPrebidServerAccountId(accountId);
            }
        }
        // This global host applies to all Prebid requests in the process and is set before the
        // unit is built.
        PrebidMobile.setPrebidServerHost(Host.createCustomHost("https://ortb.exchange.example/bid"));
        RewardedAdUnit rewardedAdUnit = new RewardedAdUnit(activity, CONFIG_ID);
        rewardedAdUnit.setImpTagId(placementId);
        // A floor parsed from the placement id wins, and the config floor is used only when that
        // parse returns null.
        Double ecpmFromPlacement = PlacementEcpmExtractor.getEcpmFromPlacement(placementId);
        rewardedAdUnit.setBidFloor(ecpmFromPlacement != null ? ecpmFromPlacement : AdNetworkConfigExt.getBidFloor(getAdNetworkConfig()));
        AdsContext ortbContext = getAdsContext();
        if (ortbContext != null) {
            // Country and IP are added only when an AdsContext is available.
            rewardedAdUnit.setCountryAlpha3(ortbContext.getCountryAlpha3());
            rewardedAdUnit.setIp(ortbContext.getIp());
        }

        rewardedAdUnit.setRewardedAdUnitListener(new RewardedAdUnitListener() {
            @Override
            public void onAdLoaded(RewardedAdUnit unit) {
                // The Activity is checked again because it may have gone away while the bid was in
                // flight. In that case the loaded unit is discarded with an error.
                Activity activity = getActivity();
                if (activity == null) {
                    emitError(errorListener, "Activity is null");
                    return;
                }
                // The price defaults to 0 when there is no bid response or no winning bid. A
                // winning bid of 1.25 gives AdInfo price 1.25.
                double price = 0;
                if (unit.getBidResponse() != null && unit.getBidResponse().getWinningBid() != null) {
                    price = unit.getBidResponse().getWinningBid().getPrice();
                }
                AdInfo adInfo = new AdInfo(getAdFormat(),price);
                // The unit is passed on so the loader's loadAd reuses it and its notifyLose can
                // report this bid response. The same AdInfo goes to both the loader and the
                // listener.
                emitSuccess(successListener, new SolriviaRewardedAdLoader(
                        getAdNetworkInitialization(),
                        activity,
                        getLogService(),
                        getLogSessionId(),
                        getAdNetworkConfig(),
                        getAdNetworkConfigIndex(),
                        adInfo,
                        unit
                ), adInfo);
            }

            @Override
            public void onAdDisplayed(RewardedAdUnit rewardedAdUnit) {

            }

            @Override
            public void onAdFailed(RewardedAdUnit rewardedAdUnit, AdException e) {
                // A failed bid is reported with the exception's message, and no loader is created.
                emitError(errorListener, e.getMessage());
            }

            @Override
            public void onAdClicked(RewardedAdUnit rewardedAdUnit) {

            }

            @Override
            public void onAdClosed(RewardedAdUnit rewardedAdUnit) {

            }

            @Override
            public void onUserEarnedReward(RewardedAdUnit rewardedAdUnit) {

            }
        });
        // Starts the asynchronous bid request, and the price arrives in onAdLoaded above.
        rewardedAdUnit.loadAd();
    }

}
