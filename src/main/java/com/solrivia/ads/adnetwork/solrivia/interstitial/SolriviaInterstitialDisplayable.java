/*
 * Holds a loaded Prebid interstitial unit and presents it on request. show lets the base class
 * record the listeners. It then installs a unit listener that maps displayed, clicked and closed
 * to the base emitters, and maps a failure to emitDisplayFailed with the exception's message.
 * Finally it shows the unit and reports success straight away. destroy frees the unit and then
 * runs the base class cleanup.
 */
package com.solrivia.ads.adnetwork.solrivia.interstitial;

import com.solrivia.ads.AdNetworkDisplayable;
import com.solrivia.ads.BaseAdNetworkDisplayable;
import com.solrivia.ads.DisplayListener;
import com.solrivia.ads.mediation.AdFormat;
import com.solrivia.ads.mediation.AdNetworkConfig;
import com.solrivia.ads.mediation.LogService;
import com.solrivia.org.prebid.mobile.api.exceptions.AdException;
import com.solrivia.org.prebid.mobile.api.rendering.InterstitialAdUnit;
import com.solrivia.org.prebid.mobile.api.rendering.listeners.InterstitialAdUnitListener;

/**
 * Shows a loaded interstitial unit; its listener now reports display, click and close.
 */
public class SolriviaInterstitialDisplayable extends BaseAdNetworkDisplayable {
    private final InterstitialAdUnit interstitialAdUnit;

    public SolriviaInterstitialDisplayable(LogService logService, String logSessionId, AdNetworkConfig adNetworkConfig,
              int adNetworkConfigIndex, AdFormat adFormat, InterstitialAdUnit interstitialAdUnit) {
        super(logService, logSessionId, adNetworkConfig, adNetworkConfigIndex, adFormat);
        this.interstitialAdUnit = interstitialAdUnit;
    }

    @Override
    public void show(AdNetworkDisplayable.SuccessListener successListener,
                     AdNetworkDisplayable.ErrorListener errorListener, DisplayListener displayListener) {
        super.show(successListener, errorListener, displayListener);
        // Set before show, so the displayed or failed callback from this presentation is caught.
        interstitialAdUnit.setInterstitialAdUnitListener(new InterstitialAdUnitListener() {
            // Loading is done before this listener is attached, so nothing is reported here.
            @Override
            public void onAdLoaded(InterstitialAdUnit unit) {
            }

            @Override
            public void onAdDisplayed(InterstitialAdUnit unit) {
                emitDisplayed();
            }

            @Override
            public void onAdFailed(InterstitialAdUnit unit, AdException e) {
                // A failure after show is treated as a display failure, and the exception's
                // message is the only detail forwarded. A success already emitted by show is not
                // withdrawn.
                emitDisplayFailed(e.getMessage());
            }

            @Override
            public void onAdClicked(InterstitialAdUnit unit) {
                emitClicked();
            }

            @Override
            public void onAdClosed(InterstitialAdUnit unit) {
                emitClosed();
            }
        });
        interstitialAdUnit.show();
        // Success here means the show call was made; an onAdFailed can still follow it.
        emitSuccess(successListener, null);
    }

    @Override
    public boolean isReady() {
        return true;
    }

    @Override
    public void destroy() {
        // The unit is freed first, then the base class cleanup runs.
        interstitialAdUnit.destroy();
        super.destroy();
    }
}
