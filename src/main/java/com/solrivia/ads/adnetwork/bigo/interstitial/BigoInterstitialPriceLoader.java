/*
 * Finds the price of a Bigo interstitial by loading a real ad and reading its bid. On success it
 * hands back a BigoInterstitialAdLoader that already holds the loaded ad and an AdInfo with the
 * format and price. That loader can then produce the displayable without a second request. SDK
 * failures and a missing activity are reported through the error listener.
 */
package com.solrivia.ads.adnetwork.bigo.interstitial;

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
import sg.bigo.ads.api.InterstitialAd;
import sg.bigo.ads.api.InterstitialAdLoader;
import sg.bigo.ads.api.InterstitialAdRequest;

public class BigoInterstitialPriceLoader extends BaseAdNetworkPriceLoader {

    public BigoInterstitialPriceLoader(AdNetworkInitialization adNetworkInitialization, Activity activity,
                                       LogService logService, String logSessionId, AdNetworkConfig adNetworkConfig,
                                       int adNetworkConfigIndex, AdFormat adFormat) {
        super(adNetworkInitialization, activity, logService, logSessionId, adNetworkConfig, adNetworkConfigIndex, adFormat);
    }

    @Override
    protected void loadPrice(String placementId, AdNetworkPriceLoader.SuccessListener successListener,
                             AdNetworkPriceLoader.ErrorListener errorListener) {
        // The request is built the same way as in BigoInterstitialAdLoader, from the credential's
        // "SlotId" entry. So the price is for the same slot the ad loader would request.
        InterstitialAdRequest adRequest = (InterstitialAdRequest) new InterstitialAdRequest.Builder()
                .withSlotId((String) getAdNetworkConfig().getCredentials().get("SlotId"))
                .build();

        InterstitialAdLoader adLoader = (InterstitialAdLoader) new InterstitialAdLoader.Builder()
                .withAdLoadListener(new AdLoadListener<InterstitialAd>() {
                    @Override
                    public void onError(AdError adError) {
                        emitError(errorListener, adError.getMessage());
                    }

                    @Override
                    public void onAdLoaded(InterstitialAd ad) {
                        // The activity is checked at callback time because the load may finish
                        // after it has gone. The returned ad loader needs that activity.
                        Activity activity = getActivity();
                        if (activity == null) {
                            emitError(errorListener, "Activity is null");
                            return;
                        }
                        // A missing bid gives a price of 0. For example, a bid with price 1.25
                        // gives AdInfo(format, 1.25), and no bid gives AdInfo(format, 0.0).
                        double price = ad.getBid() != null ? ad.getBid().getPrice() : 0;
                        AdInfo adInfo = new AdInfo(getAdFormat(), price);
                        // The loaded ad is passed into the ad loader, so its later loadAd call
                        // reuses this ad instead of fetching again.
                        emitSuccess(successListener,
                                new BigoInterstitialAdLoader(getAdNetworkInitialization(), activity,
                                        getLogService(), getLogSessionId(), getAdNetworkConfig(),
                                        getAdNetworkConfigIndex(), adInfo, ad), adInfo);
                    }
                })
                .build();
        adLoader.loadAd(adRequest);
    }
}
