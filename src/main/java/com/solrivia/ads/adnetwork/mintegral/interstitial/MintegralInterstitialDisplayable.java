/*
 * Wraps a Mintegral new-interstitial handler that the loader has already loaded, and plays it on
 * request. isReady asks the handler itself, so readiness follows the handler's own state rather
 * than a fixed value. show tells the handler to play and emits success right away. Display, click
 * and close events come from the loader's listener, not from this class.
 */
package com.solrivia.ads.adnetwork.mintegral.interstitial;

import com.solrivia.ads.AdNetworkDisplayable;
import com.solrivia.ads.BaseAdNetworkDisplayable;
import com.solrivia.ads.DisplayListener;
import com.solrivia.ads.mediation.AdFormat;
import com.solrivia.ads.mediation.AdNetworkConfig;
import com.solrivia.ads.mediation.LogService;
import com.mbridge.msdk.newinterstitial.out.MBNewInterstitialHandler;

/**
 * Shows a loaded Mintegral interstitial. Its events reach the emitters through the
 * loader's listener.
 */
public class MintegralInterstitialDisplayable extends BaseAdNetworkDisplayable {
    private final MBNewInterstitialHandler interstitialVideo;

    public MintegralInterstitialDisplayable(LogService logService, String logSessionId, AdNetworkConfig adNetworkConfig,
                                    int adNetworkConfigIndex, AdFormat adFormat, MBNewInterstitialHandler interstitialVideo) {
        super(logService, logSessionId, adNetworkConfig, adNetworkConfigIndex, adFormat);
        this.interstitialVideo = interstitialVideo;
    }

    @Override
    public void show(AdNetworkDisplayable.SuccessListener successListener,
                     AdNetworkDisplayable.ErrorListener errorListener, DisplayListener displayListener) {
        super.show(successListener, errorListener, displayListener);
        // No activity is passed here. Success is emitted straight after this call, before any
        // display callback.
        interstitialVideo.show();
        emitSuccess(successListener, null);
    }

    @Override
    public boolean isReady() {
        // Delegates to the handler instead of returning a fixed true, as the AppLovin, Google and
        // Pangle wrappers do.
        return interstitialVideo.isReady();
    }
}
