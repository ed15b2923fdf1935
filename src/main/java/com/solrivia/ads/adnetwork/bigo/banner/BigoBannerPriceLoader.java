/*
 * Requests a Bigo banner only to learn its bid price. On success the loaded banner and its price
 * are packed into a BigoBannerAdLoader, and that loader reuses the banner in its later load step
 * instead of requesting it again. A missing bid gives a price of 0 rather than an error. The
 * placementId argument is not used, because the slot comes from the config credentials.
 */
package com.solrivia.ads.adnetwork.bigo.banner;

import android.app.Activity;

import com.solrivia.ads.AdInfo;
import com.solrivia.ads.AdNetworkInitialization;
import com.solrivia.ads.AdNetworkPriceLoader;
import com.solrivia.ads.BannerSize;
import com.solrivia.ads.BaseBannerPriceLoader;
import com.solrivia.ads.mediation.AdFormat;
import com.solrivia.ads.mediation.AdNetworkConfig;
import com.solrivia.ads.mediation.LogService;

import sg.bigo.ads.api.AdError;
import sg.bigo.ads.api.AdLoadListener;
import sg.bigo.ads.api.AdSize;
import sg.bigo.ads.api.BannerAd;
import sg.bigo.ads.api.BannerAdLoader;
import sg.bigo.ads.api.BannerAdRequest;

public class BigoBannerPriceLoader extends BaseBannerPriceLoader {

    public BigoBannerPriceLoader(AdNetworkInitialization adNetworkInitialization,
                                 Activity activity, LogService logService, String sessionId,
                                 AdNetworkConfig adNetworkConfig, int adNetworkConfigIndex,
                                 AdFormat adFormat, BannerSize bannerSize) {
        super(adNetworkInitialization, activity, logService, sessionId, adNetworkConfig, adNetworkConfigIndex, adFormat, bannerSize);
    }


    @Override
    protected void loadPrice(String placementId, AdNetworkPriceLoader.SuccessListener successListener,
                             AdNetworkPriceLoader.ErrorListener errorListener) {
        // Same size mapping as BigoBannerAdLoader: only BANNER_300x250 becomes MEDIUM_RECTANGLE,
        // so the priced banner has the size that will later be shown.
        AdSize adSize = AdSize.BANNER;
        if (getBannerSize() == BannerSize.BANNER_300x250) {
            adSize = AdSize.MEDIUM_RECTANGLE;
        }
        BannerAdRequest adRequest = new BannerAdRequest.Builder()
                .withSlotId((String) getAdNetworkConfig().getCredentials().get("SlotId"))
                .withAdSizes(adSize)
                .build();
        BannerAdLoader adLoader = new BannerAdLoader.Builder()
                .withAdLoadListener(new AdLoadListener<BannerAd>() {
                    public void onError(AdError adError) {
                        emitError(errorListener, adError.getMessage());
                    }

                    @Override
                    public void onAdLoaded(BannerAd bannerAd) {
                        // The Activity is read when the bid returns, because the ad loader needs
                        // one. If the Activity is gone by then, an error is reported and the
                        // loaded banner is dropped.
                        Activity activity = getActivity();
                        if (activity == null) {
                            emitError(errorListener, "Activity is null");
                            return;
                        }
                        // A banner without bid information is priced at 0. For example, getBid()
                        // returning null yields AdInfo with price 0.0, and the load still
                        // succeeds.
                        double price = bannerAd.getBid() != null ? bannerAd.getBid().getPrice() : 0;
                        // One AdInfo object goes to both the new loader and the success listener,
                        // so the price that mediation compares is the same one the loader reports
                        // later.
                        AdInfo adInfo = new AdInfo(getAdFormat(), price);
                        emitSuccess(successListener, new BigoBannerAdLoader(
                                getAdNetworkInitialization(),
                                activity,
                                getLogService(),
                                getLogSessionId(),
                                getAdNetworkConfig(),
                                getAdNetworkConfigIndex(),
                                adInfo,
                                getBannerSize(),
                                bannerAd), adInfo);
                    }
                })
                .build();
        // This only starts the request, and both the price and any failure arrive through the
        // listener above.
        adLoader.loadAd(adRequest);
    }

}
