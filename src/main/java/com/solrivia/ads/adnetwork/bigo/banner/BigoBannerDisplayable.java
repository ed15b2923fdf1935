/*
 * Adapts an already loaded Bigo banner to the mediation display contract. show first connects the
 * banner's interaction events to the base class's displayed, clicked, closed and error emitters,
 * then hands the banner's view to the success listener. destroy releases the SDK banner.
 */
package com.solrivia.ads.adnetwork.bigo.banner;

import com.solrivia.ads.AdNetworkDisplayable;
import com.solrivia.ads.BaseAdNetworkDisplayable;
import com.solrivia.ads.DisplayListener;
import com.solrivia.ads.mediation.AdFormat;
import com.solrivia.ads.mediation.AdNetworkConfig;
import com.solrivia.ads.mediation.LogService;

import sg.bigo.ads.api.AdError;
import sg.bigo.ads.api.AdInteractionListener;
import sg.bigo.ads.api.BannerAd;

public class BigoBannerDisplayable extends BaseAdNetworkDisplayable {
    private final BannerAd bannerAd;

    public BigoBannerDisplayable(LogService logService, String sessionId,
                                 AdNetworkConfig adNetworkConfig, int adNetworkConfigIndex,
                                 AdFormat adFormat, BannerAd bannerAd) {
        super(logService, sessionId, adNetworkConfig, adNetworkConfigIndex, adFormat);
        this.bannerAd = bannerAd;
    }

    @Override
    public boolean isReady() {
        // Always true with no check against the banner, because instances are only created around
        // a banner that has already loaded.
        return true;
    }

    @Override
    public void show(AdNetworkDisplayable.SuccessListener successListener,
                     AdNetworkDisplayable.ErrorListener errorListener, DisplayListener displayListener) {
        super.show(successListener, errorListener, displayListener);
        // The listener is attached before the view is handed out, so an impression or click that
        // fires as soon as the view is placed is still caught.
        bannerAd.setAdInteractionListener(new AdInteractionListener() {
            public void onAdError(AdError adError) {
                emitError(errorListener, adError.getMessage());
            }

            public void onAdImpression() {
                emitDisplayed();
            }

            public void onAdClicked() {
                emitClicked();
            }

            // Opening has no mediation event to map to, so it is ignored.
            public void onAdOpened() {

            }

            public void onAdClosed() {
                emitClosed();
            }
        });
        // The caller receives the SDK's view and is responsible for placing it in its layout.
        emitSuccess(successListener, bannerAd.adView());
    }

    @Override
    public void destroy() {
        bannerAd.destroy();
    }

}
