/*
 * Reads the account id from the SDK key and sets the Prebid server host, both of which are static
 * and shared by every Prebid unit in the process. It then builds a RewardedAdUnit with the
 * placement as impression tag, a bid floor, and the country and IP when known. A successful load
 * is wrapped in a SolriviaRewardedDisplayable carrying the AdInfo from construction. notifyLose
 * reports the bid response of the handed-over unit.
 */
package com.solrivia.ads.adnetwork.solrivia.rewarded;

import android.app.Activity;

import com.solrivia.ads.AdInfo;
import com.solrivia.ads.AdNetworkAdLoader;
import com.solrivia.ads.AdNetworkConfigExt;
import com.solrivia.ads.AdNetworkInitialization;
import com.solrivia.ads.AdsContext;
import com.solrivia.ads.BaseAdNetworkAdLoader;
import com.solrivia.ads.adnetwork.solrivia.SolriviaLoseNotifier;
import com.solrivia.ads.adnetwork.solrivia.PlacementEcpmExtractor;
import com.solrivia.ads.mediation.AdNetworkConfig;
import com.solrivia.ads.mediation.LogService;
import com.solrivia.org.prebid.mobile.Host;
import com.solrivia.org.prebid.mobile.PrebidMobile;
import com.solrivia.org.prebid.mobile.api.exceptions.AdException;
import com.solrivia.org.prebid.mobile.api.rendering.RewardedAdUnit;
import com.solrivia.org.prebid.mobile.api.rendering.listeners.RewardedAdUnitListener;

/**
 * Loads a Solrivia rewarded ad through the bundled Prebid SDK. If the price loader hands over an
 * already loaded unit, that unit is wrapped as is. Otherwise a new bid request is made here.
 */
public class SolriviaRewardedAdLoader extends BaseAdNetworkAdLoader {
    /**
     * Unit loaded by SolriviaRewardedPriceLoader. It stays null when the loader was built without
     * one, and loadAd then creates a local unit that is never stored here.
     */
    private final RewardedAdUnit rewardedAdUnit;

    public SolriviaRewardedAdLoader(AdNetworkInitialization adNetworkInitialization,
                                   Activity activity, LogService logService, String sessionId,
                                   AdNetworkConfig adNetworkConfig, int adNetworkConfigIndex,
                                   AdInfo adInfo, RewardedAdUnit rewardedAdUnit) {
        super(adNetworkInitialization, activity, logService, sessionId, adNetworkConfig, adNetworkConfigIndex, adInfo);
        this.rewardedAdUnit = rewardedAdUnit;
    }

    @Override
    protected void loadAd(Activity activity, String placementId, AdNetworkAdLoader.SuccessListener successListener,
                          AdNetworkAdLoader.ErrorListener errorListener) {
        if (rewardedAdUnit != null) {
            emitSuccess(successListener, new SolriviaRewardedDisplayable(
                    getLogService(),
                    getLogSessionId(),
                    getAdNetworkConfig(),
                    getAdNetworkConfigIndex(),
                    getAdInfo().getAdFormat(),
                    rewardedAdUnit
            ), getAdInfo());
        } else {
            AdsContext adsContext = getAdsContext();
            if (adsContext != null) {
                // The account id is the part of the SDK key before the first colon. For example,
                // "acc42:xyz" gives "acc42", and a key with no colon is used whole.
                String[] split = adsContext.getSdkKey().split(":");
                if (split.length > 0) {
                    String accountId = split[0];
                    PrebidMobile.setPrebidServerAccountId(accountId);
                }
            }
            // The host and account id are global Prebid settings, so they are set before the unit
            // is created and loaded, letting the request pick them up.
            PrebidMobile.setPrebidServerHost(Host.createCustomHost("https://ortb.exchange.example/bid"));
            // This id comes from the price loader so that both request paths use the same Prebid
            // config.
            RewardedAdUnit rewardedAdUnit = new RewardedAdUnit(activity, SolriviaRewardedPriceLoader.CONFIG_ID);
            rewardedAdUnit.setImpTagId(placementId);
            // An eCPM parsed from the placement id takes priority as the floor. Only when the
            // extractor returns null does the floor come from the network config.
            Double ecpmFromPlacement = PlacementEcpmExtractor.getEcpmFromPlacement(placementId);
            rewardedAdUnit.setBidFloor(ecpmFromPlacement != null ? ecpmFromPlacement : AdNetworkConfigExt.getBidFloor(getAdNetworkConfig()));
            AdsContext ortbContext = getAdsContext();
            if (ortbContext != null) {
                // Country and IP are set only when an AdsContext exists, and otherwise the request
                // goes without them.
                rewardedAdUnit.setCountryAlpha3(ortbContext.getCountryAlpha3());
                rewardedAdUnit.setIp(ortbContext.getIp());
            }

            rewardedAdUnit.setRewardedAdUnitListener(new RewardedAdUnitListener() {
                @Override
                public void onAdLoaded(RewardedAdUnit unit) {
                    emitSuccess(successListener, new SolriviaRewardedDisplayable(
                            getLogService(),
                            getLogSessionId(),
                            getAdNetworkConfig(),
                            getAdNetworkConfigIndex(),
                            getAdInfo().getAdFormat(),
                            unit
                    ), getAdInfo());
                }

                @Override
                public void onAdDisplayed(RewardedAdUnit rewardedAdUnit) {

                }

                @Override
                public void onAdFailed(RewardedAdUnit rewardedAdUnit, AdException e) {
                    // The exception message is forwarded as the load failure reason.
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
            // This starts the bid request, and the result comes back only through the listener set
            // above.
            rewardedAdUnit.loadAd();
        }
    }

    @Override
    public void notifyLose() {
        // Only a unit handed over by the price loader has a stored bid response. A loader that
        // made its own request sends no loss notice.
        if (rewardedAdUnit == null) return;
        SolriviaLoseNotifier.notifyLose(rewardedAdUnit.getBidResponse());
    }
}
