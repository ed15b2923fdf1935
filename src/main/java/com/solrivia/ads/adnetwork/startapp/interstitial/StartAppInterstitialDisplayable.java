/*
 * Shows a loaded StartAppAd and turns its display callbacks into base events: hidden becomes
 * closed, displayed becomes displayed, clicked becomes clicked, and not displayed becomes display
 * failed. For the REWARDED format, a video listener emits reward completion. Success is emitted
 * right after showAd is requested, so it means the show started, not that the ad appeared. Pause
 * and resume are passed to the SDK ad.
 */
package com.solrivia.ads.adnetwork.startapp.interstitial;

import com.solrivia.ads.AdNetworkDisplayable;
import com.solrivia.ads.BaseAdNetworkDisplayable;
import com.solrivia.ads.DisplayListener;
import com.solrivia.ads.mediation.AdFormat;
import com.solrivia.ads.mediation.AdNetworkConfig;
import com.solrivia.ads.mediation.LogService;
import com.startapp.sdk.adsbase.Ad;
import com.startapp.sdk.adsbase.StartAppAd;
import com.startapp.sdk.adsbase.adlisteners.AdDisplayListener;

public class StartAppInterstitialDisplayable extends BaseAdNetworkDisplayable {
    private final StartAppAd startAppAd;

    public StartAppInterstitialDisplayable(LogService _logService, String logSessionId, AdNetworkConfig _adNetworkConfig, int adNetworkConfigIndex, AdFormat _adFormat, StartAppAd startAppAd) {
        super(_logService, logSessionId, _adNetworkConfig, adNetworkConfigIndex, _adFormat);
        this.startAppAd = startAppAd;
    }

    @Override
    public void show(AdNetworkDisplayable.SuccessListener successListener, AdNetworkDisplayable.ErrorListener errorListener, DisplayListener displayListener) {
        super.show(successListener, errorListener, displayListener);
        // The reward listener is set before showAd so completion during this show is caught, and
        // other formats get none.
        if (getAdFormat() == AdFormat.REWARDED) {
            startAppAd.setVideoListener(this::emitRewardCompleted);
        }
        startAppAd.showAd(new AdDisplayListener() {
            @Override
            public void adHidden(Ad ad) {
                emitClosed();
            }

            @Override
            public void adDisplayed(Ad ad) {
                emitDisplayed();
            }

            @Override
            public void adClicked(Ad ad) {
                emitClicked();
            }

            @Override
            public void adNotDisplayed(Ad ad) {
                // Falls back to "error on display ad" when the SDK gives no message.
                emitDisplayFailed(ad.getErrorMessage() != null ? ad.getErrorMessage() : "error on display ad");
            }
        });
        // Full-screen ads have no view to hand over, so null is passed.
        emitSuccess(successListener, null);
    }

    @Override
    public boolean isReady() {
        // Delegates to the SDK, unlike the banner, which always reports ready.
        return startAppAd.isReady();
    }

    @Override
    public void pause() {
        // Forwards activity lifecycle pauses to the StartAppAd.
        startAppAd.onPause();
    }

    @Override
    public void resume() {
        // Forwards activity lifecycle resumes to the StartAppAd.
        startAppAd.onResume();
    }
}
