/*
 * Wraps a loaded Pangle interstitial and presents it over the stored activity. show lets the base
 * class record the listeners. It then installs an interaction listener that maps showed, clicked
 * and dismissed to emitDisplayed, emitClicked and emitClosed. Finally it shows the ad and reports
 * success immediately, before the SDK confirms display.
 */
package com.solrivia.ads.adnetwork.pangle.interstitial;

import android.app.Activity;

import com.solrivia.ads.AdNetworkDisplayable;
import com.solrivia.ads.BaseAdNetworkDisplayable;
import com.solrivia.ads.DisplayListener;
import com.solrivia.ads.mediation.AdFormat;
import com.solrivia.ads.mediation.AdNetworkConfig;
import com.solrivia.ads.mediation.LogService;
import com.bytedance.sdk.openadsdk.api.interstitial.PAGInterstitialAd;
import com.bytedance.sdk.openadsdk.api.interstitial.PAGInterstitialAdInteractionListener;

/**
 * Shows a loaded Pangle interstitial and forwards its callbacks to the emitters.
 */
public class PangleInterstitialDisplayable extends BaseAdNetworkDisplayable {
    private final Activity activity;
    private final PAGInterstitialAd interstitialAd;

    public PangleInterstitialDisplayable(LogService logService, String logSessionId, AdNetworkConfig adNetworkConfig,
                                         int adNetworkConfigIndex, AdFormat adFormat, Activity activity,
                                         PAGInterstitialAd interstitialAd) {
        super(logService, logSessionId, adNetworkConfig, adNetworkConfigIndex, adFormat);
        this.activity = activity;
        this.interstitialAd = interstitialAd;
    }

    @Override
    public void show(AdNetworkDisplayable.SuccessListener successListener,
                     AdNetworkDisplayable.ErrorListener errorListener, DisplayListener displayListener) {
        super.show(successListener, errorListener, displayListener);
        // Set before show so the showed event from this presentation is caught. Calling show again
        // would install a fresh listener in its place.
        interstitialAd.setAdInteractionListener(new PAGInterstitialAdInteractionListener() {
            @Override
            public void onAdShowed() {
                emitDisplayed();
            }

            @Override
            public void onAdClicked() {
                emitClicked();
            }

            @Override
            public void onAdDismissed() {
                emitClosed();
            }
        });
        interstitialAd.show(activity);
        // Reports only that show was requested; display is signalled solely through onAdShowed.
        emitSuccess(successListener, null);
    }

    @Override
    public boolean isReady() {
        // Always true; the ad arrives already loaded.
        return true;
    }
}
