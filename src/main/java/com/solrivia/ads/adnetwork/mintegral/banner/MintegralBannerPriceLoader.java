/*
 * Runs a Mintegral bid request for a banner slot and turns the bid result into a price plus a
 * loader that can fetch that ad later. loadPrice picks the credentials that match the banner size
 * and builds a BidManager from the placement id, ad unit id, width and height. It then registers a
 * listener and calls bid(). On success, the bid's price string becomes a double inside a new
 * AdInfo. A MintegralBannerIABAdLoader holding that AdInfo, the size and the bid token is then
 * passed to the success listener. Failed bids and a null activity are reported as error messages.
 */
package com.solrivia.ads.adnetwork.mintegral.banner;

import android.app.Activity;

import com.solrivia.ads.AdInfo;
import com.solrivia.ads.AdNetworkConfigExt;
import com.solrivia.ads.AdNetworkInitialization;
import com.solrivia.ads.AdNetworkPriceLoader;
import com.solrivia.ads.BannerSize;
import com.solrivia.ads.BaseBannerPriceLoader;
import com.solrivia.ads.mediation.AdFormat;
import com.solrivia.ads.mediation.AdNetworkConfig;
import com.solrivia.ads.mediation.LogService;
import com.mbridge.msdk.mbbid.out.BannerBidRequestParams;
import com.mbridge.msdk.mbbid.out.BidListennning;
import com.mbridge.msdk.mbbid.out.BidManager;
import com.mbridge.msdk.mbbid.out.BidResponsed;

import java.util.Map;

/**
 * PriceLoader used to load Mintegral Banner Bidding Prices.
 */
public class MintegralBannerPriceLoader extends BaseBannerPriceLoader {

    public MintegralBannerPriceLoader(
        AdNetworkInitialization adNetworkInitialization,
        Activity activity,
        LogService logService,
        String logSessionId,
        AdNetworkConfig adNetworkConfig,
        int adNetworkConfigIndex,
        AdFormat adFormat,
        BannerSize bannerSize
    ) {
        super(adNetworkInitialization, activity, logService, logSessionId, adNetworkConfig, adNetworkConfigIndex, adFormat, bannerSize);
    }

    @Override
    protected void loadPrice(String logSessionId, AdNetworkPriceLoader.SuccessListener successListener, AdNetworkPriceLoader.ErrorListener errorListener) {
        AdNetworkConfig adNetworkConfig = getAdNetworkConfig();
        BannerSize bannerSize = getBannerSize();
        // Credentials are chosen per banner size, so each size can map to its own placement and ad
        // unit ids.
        Map<String, String> bannerAdNetworkConfig = AdNetworkConfigExt.getCredentialsBySize(adNetworkConfig, bannerSize);
        BidManager bidManager  = new BidManager(new BannerBidRequestParams(
            bannerAdNetworkConfig.get("placementId"), bannerAdNetworkConfig.get("adUnitId"), bannerSize.width, bannerSize.height));
        // The listener is attached before bid() is called, so the outcome of the request is
        // delivered to it.
        bidManager.setBidListener(new BidListennning() {
            @Override
            public void onFailed(String errorMsg) {
                emitError(errorListener, errorMsg);
            }

            @Override
            public void onSuccessed(BidResponsed bidResponsed) {
                // The activity is read when the bid completes; if it is gone, the bid is reported
                // as an error and no loader is created.
                Activity activity = getActivity();
                if (activity == null) {
                    emitError(errorListener, "Activity is null");
                } else {
                    // If the price string does not parse, for example "abc" or null, price stays
                    // 0.0 and the bid is still reported as a success.
                    double price = 0.0;
                    try {
                        price = Double.parseDouble(bidResponsed.getPrice());
                    } catch (Throwable ignored) {
                    }
                    // This one AdInfo is both the price reported to the listener and the one
                    // carried by the follow-up loader.
                    AdInfo adInfo = new AdInfo(getAdFormat(), price);
                    emitSuccess(successListener,
                        new MintegralBannerIABAdLoader(getAdNetworkInitialization(), activity, getLogService(), getLogSessionId(), adNetworkConfig,
                            getAdNetworkConfigIndex(), adInfo, bannerSize, bidResponsed.getBidToken()), adInfo);
                }
            }
        });
        // Starts the asynchronous bid; the result arrives in one of the listener methods above.
        bidManager.bid();
    }
}
