/*
 * Bid-based counterpart of the plain Mintegral interstitial wrapper: it holds a bid interstitial
 * handler that the loader filled from a bid token. show calls showFromBid and reports success at
 * once. isReady asks isBidReady. Display, click and close events come in through the loader's
 * listener.
 */
package com.solrivia.ads.adnetwork.mintegral.interstitial;

import com.solrivia.ads.AdNetworkDisplayable;
import com.solrivia.ads.BaseAdNetworkDisplayable;
import com.solrivia.ads.DisplayListener;
import com.solrivia.ads.mediation.AdFormat;
import com.solrivia.ads.mediation.AdNetworkConfig;
import com.solrivia.ads.mediation.LogService;
import com.mbridge.msdk.newinterstitial.out.MBBidNewInterstitialHandler;

/**
 * Shows a loaded Mintegral interstitial from its bid. Its events reach the emitters through the
 * loader's listener.
 */
public class MintegralInterstitialIABDisplayable extends BaseAdNetworkDisplayable {
    private final MBBidNewInterstitialHandler interstitialVideo;

    public MintegralInterstitialIABDisplayable(LogService logService, String logSessionId, AdNetworkConfig adNetworkConfig,
                                    int adNetworkConfigIndex, AdFormat adFormat, MBBidNewInterstitialHandler interstitialVideo) {
        super(logService, logSessionId, adNetworkConfig, adNetworkConfigIndex, adFormat);
        this.interstitialVideo = interstitialVideo;
    }

    @Override
    public void show(AdNetworkDisplayable.SuccessListener successListener,
                     AdNetworkDisplayable.ErrorListener errorListener, DisplayListener displayListener) {
        super.show(successListener, errorListener, displayListener);
        // showFromBid is used because the handler was loaded from a bid, so the bid-specific pair
        // of calls serves both showing and readiness.
        interstitialVideo.showFromBid();
        emitSuccess(successListener, null);
    }

    @Override
    public boolean isReady() {
        // Readiness follows the handler's bid state, so the mediation layer can see when this ad
        // is not ready.
        return interstitialVideo.isBidReady();
    }
}
