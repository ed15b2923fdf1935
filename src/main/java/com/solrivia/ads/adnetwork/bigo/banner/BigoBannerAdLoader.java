/*
 * Prices and loads a Bigo banner for mediation, then wraps it in a BigoBannerDisplayable. When
 * BigoBannerPriceLoader has already loaded a banner during pricing, that banner comes in through
 * the constructor and is reused with no new network call. Otherwise a new request is built from
 * the config's "SlotId" credential and the banner size. On either path the success listener
 * receives the displayable together with the AdInfo given at construction.
 */
package com.solrivia.ads.adnetwork.bigo.banner;

import android.app.Activity;

import com.solrivia.ads.AdInfo;
import com.solrivia.ads.AdNetworkAdLoader;
import com.solrivia.ads.AdNetworkInitialization;
import com.solrivia.ads.BannerSize;
import com.solrivia.ads.BaseBannerAdLoader;
import com.solrivia.ads.mediation.AdNetworkConfig;
import com.solrivia.ads.mediation.LogService;

import sg.bigo.ads.api.AdError;
import sg.bigo.ads.api.AdLoadListener;
import sg.bigo.ads.api.AdSize;
import sg.bigo.ads.api.BannerAd;
import sg.bigo.ads.api.BannerAdLoader;
import sg.bigo.ads.api.BannerAdRequest;

public class BigoBannerAdLoader extends BaseBannerAdLoader {
    /**
     * Banner handed over by BigoBannerPriceLoader after a priced load. It is null when the loader
     * is built without one, and that null is what makes loadAd issue a fresh request.
     */
    private BannerAd bannerAd;

    public BigoBannerAdLoader(AdNetworkInitialization adNetworkInitialization,
                              Activity activity, LogService logService, String sessionId,
                              AdNetworkConfig adNetworkConfig, int adNetworkConfigIndex,
                              AdInfo adInfo, BannerSize bannerSize, BannerAd bannerAd) {
        super(adNetworkInitialization, activity, logService, sessionId, adNetworkConfig, adNetworkConfigIndex, adInfo, bannerSize);
        this.bannerAd = bannerAd;
    }

    @Override
    protected void loadAd(Activity activity, String placementId, AdNetworkAdLoader.SuccessListener successListener,
                          AdNetworkAdLoader.ErrorListener errorListener) {
        // Reuse path: the banner is already loaded, so success is emitted at once without
        // contacting the network.
        if (bannerAd != null) {
            emitSuccess(successListener, new BigoBannerDisplayable(
                    getLogService(),
                    getLogSessionId(),
                    getAdNetworkConfig(),
                    getAdNetworkConfigIndex(),
                    getAdInfo().getAdFormat(),
                    bannerAd
            ), getAdInfo());
        } else {
            // Only BANNER_300x250 maps to MEDIUM_RECTANGLE, and every other BannerSize value falls
            // back to AdSize.BANNER. BigoBannerPriceLoader uses the same mapping, so the two must
            // stay in step.
            AdSize adSize = AdSize.BANNER;
            if (getBannerSize() == BannerSize.BANNER_300x250) {
                adSize = AdSize.MEDIUM_RECTANGLE;
            }
            // The slot id is read from the credentials map under "SlotId" and cast to String. The
            // placementId argument is not part of this request.
            BannerAdRequest adRequest = new BannerAdRequest.Builder()
                    .withSlotId((String) getAdNetworkConfig().getCredentials().get("SlotId"))
                    .withAdSizes(adSize)
                    .build();
            BannerAdLoader adLoader = new BannerAdLoader.Builder()
                    .withAdLoadListener(new AdLoadListener<BannerAd>() {
                        // The SDK's error message becomes the failure reason passed to the
                        // mediation error listener.
                        public void onError(AdError adError) {
                            emitError(errorListener, adError.getMessage());
                        }

                        @Override
                        public void onAdLoaded(BannerAd bannerAd) {
                            // The new banner is reported with the AdInfo from the constructor, so
                            // the price comes from the caller and not from this banner's bid.
                            emitSuccess(successListener, new BigoBannerDisplayable(
                                    getLogService(),
                                    getLogSessionId(),
                                    getAdNetworkConfig(),
                                    getAdNetworkConfigIndex(),
                                    getAdInfo().getAdFormat(),
                                    bannerAd
                            ), getAdInfo());
                        }
                    })
                    .build();
            // This call starts the load, and the outcome arrives only through the listener
            // attached above.
            adLoader.loadAd(adRequest);
        }
    }
}
