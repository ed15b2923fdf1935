/*
 * Finds the price of a Bigo rewarded video by loading an actual ad and reading its bid price. On
 * success it wraps that ad in a BigoRewardedAdLoader, together with an AdInfo holding the format
 * and price, so the later ad load reuses the fetched ad. SDK errors and a missing activity go to
 * the error listener.
 */
package com.solrivia.ads.adnetwork.bigo.rewarded;

import android.app.Activity;

import com.solrivia.ads.AdInfo;
import com.solrivia.ads.AdNetworkInitialization;
import com.solrivia.ads.AdNetworkPriceLoader;
import com.solrivia.ads.BaseAdNetworkPriceLoader;
import com.solrivia.ads.mediation.AdFormat;
import com.solrivia.ads.mediation.AdNetworkConfig;
import com.solrivia.ads.mediation.LogService;

import sg.bigo.ads.api.AdError;
import sg.bigo.ads.api.AdLoadListener;
import sg.bigo.ads.api.RewardVideoAd;
import sg.bigo.ads.api.RewardVideoAdLoader;
import sg.bigo.ads.api.RewardVideoAdRequest;

public class BigoRewardedPriceLoader extends BaseAdNetworkPriceLoader {

    public BigoRewardedPriceLoader(AdNetworkInitialization adNetworkInitialization, Activity activity,
                                   LogService logService, String logSessionId, AdNetworkConfig adNetworkConfig,
                                   int adNetworkConfigIndex, AdFormat adFormat) {
        super(adNetworkInitialization, activity, logService, logSessionId, adNetworkConfig, adNetworkConfigIndex, adFormat);
    }

    @Override
    protected void loadPrice(String placementId, AdNetworkPriceLoader.SuccessListener successListener,
                             AdNetworkPriceLoader.ErrorListener errorListener) {
        // Uses the same "SlotId" credential as BigoRewardedAdLoader, so the price belongs to the
        // slot that ad loader would request.
        RewardVideoAdRequest adRequest = (RewardVideoAdRequest) new RewardVideoAdRequest.Builder()
                .withSlotId((String) getAdNetworkConfig().getCredentials().get("SlotId"))
                .build();

        RewardVideoAdLoader adLoader = (RewardVideoAdLoader) new RewardVideoAdLoader.Builder()
                .withAdLoadListener(new AdLoadListener<RewardVideoAd>() {
                    @Override
                    public void onError(AdError adError) {
                        emitError(errorListener, adError.getMessage());
                    }

                    @Override
                    public void onAdLoaded(RewardVideoAd ad) {
                        // The activity is checked when the load finishes because the returned ad
                        // loader needs it.
                        Activity activity = getActivity();
                        if (activity == null) {
                            emitError(errorListener, "activity is null");
                            return;
                        }
                        // Falls back to 0 when there is no bid. For example, a bid priced at 0.8
                        // yields AdInfo(format, 0.8), and no bid yields AdInfo(format, 0.0).
                        double price = ad.getBid() != null ? ad.getBid().getPrice() : 0;
                        AdInfo adInfo = new AdInfo(getAdFormat(), price);
                        // Handing the loaded ad to the ad loader makes its loadAd take the
                        // preloaded branch and skip a second request.
                        emitSuccess(successListener,
                                new BigoRewardedAdLoader(getAdNetworkInitialization(), activity,
                                        getLogService(), getLogSessionId(), getAdNetworkConfig(),
                                        getAdNetworkConfigIndex(), adInfo, ad), adInfo);
                    }
                })
                .build();

        adLoader.loadAd(adRequest);
    }
}
