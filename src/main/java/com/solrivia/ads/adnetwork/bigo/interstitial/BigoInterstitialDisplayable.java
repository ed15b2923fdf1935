/*
 * Shows a loaded Bigo interstitial and turns SDK interaction callbacks into the base class's emit
 * events. show installs the interaction listener, then shows the ad, then reports success.
 * Impressions, clicks, closes and display errors arrive later through the listener. isReady and
 * destroy pass through to the SDK ad object.
 */
package com.solrivia.ads.adnetwork.bigo.interstitial;

import android.app.Activity;

import com.solrivia.ads.AdNetworkDisplayable;
import com.solrivia.ads.BaseAdNetworkDisplayable;
import com.solrivia.ads.DisplayListener;
import com.solrivia.ads.mediation.AdFormat;
import com.solrivia.ads.mediation.AdNetworkConfig;
import com.solrivia.ads.mediation.LogService;

import java.lang.ref.WeakReference;

import sg.bigo.ads.api.AdError;
import sg.bigo.ads.api.AdInteractionListener;
import sg.bigo.ads.api.InterstitialAd;

public class BigoInterstitialDisplayable extends BaseAdNetworkDisplayable {

    /**
     * Held weakly so this displayable does not keep the activity alive. If the activity has been
     * collected, show fails instead.
     */
    private final WeakReference<Activity> activityRef;
    private final InterstitialAd interstitialAd;

    public BigoInterstitialDisplayable(LogService logService, String logSessionId,
                                       AdNetworkConfig adNetworkConfig, int adNetworkConfigIndex,
                                       AdFormat adFormat, Activity activity, InterstitialAd interstitialAd) {
        super(logService, logSessionId, adNetworkConfig, adNetworkConfigIndex, adFormat);
        this.activityRef = new WeakReference<>(activity);
        this.interstitialAd = interstitialAd;
    }

    @Override
    public void show(AdNetworkDisplayable.SuccessListener successListener,
                     AdNetworkDisplayable.ErrorListener errorListener, DisplayListener displayListener) {
        // Runs the base class's show before any early return, so the error path below still goes
        // through the base class first.
        super.show(successListener, errorListener, displayListener);

        Activity activity = activityRef.get();
        if (activity == null) {
            emitError(errorListener, "activity is null");
            return;
        }

        // The listener is installed before show, so callbacks triggered while the ad is showing
        // reach this displayable.
        interstitialAd.setAdInteractionListener(new AdInteractionListener() {
            @Override
            public void onAdError(AdError adError) {
                emitDisplayFailed(adError.getMessage());
            }

            // Opening is not reported. emitDisplayed fires on impression instead.
            @Override
            public void onAdOpened() {

            }

            @Override
            public void onAdImpression() {
                emitDisplayed();
            }

            @Override
            public void onAdClicked() {
                emitClicked();
            }

            @Override
            public void onAdClosed() {
                emitClosed();
            }
        });
        interstitialAd.show(activity);
        // Success is reported as soon as show returns, without waiting for an impression. A later
        // display failure comes separately through emitDisplayFailed.
        emitSuccess(successListener, null);
    }

    @Override
    public boolean isReady() {
        // Readiness depends only on the SDK's expiry flag. It does not check whether the activity
        // still exists.
        return !interstitialAd.isExpired();
    }

    @Override
    public void destroy() {
        interstitialAd.destroy();
    }
}
