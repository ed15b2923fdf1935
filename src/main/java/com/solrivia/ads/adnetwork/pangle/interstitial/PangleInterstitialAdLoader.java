/*
 * Produces a displayable interstitial for the mediation layer, either from an interstitial handed
 * to the constructor or by requesting one from the PAG SDK. When the price loader passes in the ad
 * it already fetched, loadAd wraps it immediately with the current activity and emits success
 * without a second request. With no ad, loadAd builds a default request for the configured slot
 * ID. It wraps the result once the SDK calls back, first checking that an activity is still
 * available. Outcomes are reported through emitSuccess and emitError of the base class.
 */
package com.solrivia.ads.adnetwork.pangle.interstitial;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.solrivia.ads.AdInfo;
import com.solrivia.ads.AdNetworkAdLoader;
import com.solrivia.ads.AdNetworkInitialization;
import com.solrivia.ads.BaseAdNetworkAdLoader;
import com.solrivia.ads.mediation.AdNetworkConfig;
import com.solrivia.ads.mediation.LogService;
import com.bytedance.sdk.openadsdk.api.interstitial.PAGInterstitialAd;
import com.bytedance.sdk.openadsdk.api.interstitial.PAGInterstitialAdLoadListener;
import com.bytedance.sdk.openadsdk.api.interstitial.PAGInterstitialRequest;

public class PangleInterstitialAdLoader extends BaseAdNetworkAdLoader {
    /**
     * Null means loadAd must fetch its own interstitial; otherwise this preloaded ad is reused and
     * its price stays in the AdInfo given at construction.
     */
    private final PAGInterstitialAd interstitialAd;

    public PangleInterstitialAdLoader(
            @NonNull final AdNetworkInitialization adNetworkInitialization,
            @NonNull final Activity activity,
            @NonNull final LogService logService,
            @NonNull final String logSessionId,
            @NonNull final AdNetworkConfig adNetworkConfig,
            final int adNetworkConfigIndex,
            @NonNull final AdInfo adInfo,
            @Nullable final PAGInterstitialAd interstitialAd) {
        super(
                adNetworkInitialization,
                activity,
                logService,
                logSessionId,
                adNetworkConfig,
                adNetworkConfigIndex,
                adInfo);
        this.interstitialAd = interstitialAd;
    }

    @Override
    protected void loadAd(
            @NonNull final Activity activity,
            @NonNull final String logSessionId,
            @NonNull final AdNetworkAdLoader.SuccessListener successListener,
            @NonNull final AdNetworkAdLoader.ErrorListener errorListener) {
        if (interstitialAd != null) {
            // This path uses the activity passed to loadAd, unlike the network path below, which
            // asks getActivity when the callback runs.
            final PangleInterstitialDisplayable displayable =
                    new PangleInterstitialDisplayable(
                            getLogService(),
                            getLogSessionId(),
                            getAdNetworkConfig(),
                            getAdNetworkConfigIndex(),
                            getAdInfo().getAdFormat(),
                            activity,
                            interstitialAd);
            emitSuccess(successListener, displayable, getAdInfo());
        } else {
            // Interstitials take no size, so the request is built with no arguments.
            final PAGInterstitialRequest request = new PAGInterstitialRequest();
            // An absent "Slot ID" credential is sent as an empty string.
            @Nullable String slotId = getAdNetworkConfig().getCredentials().get("Slot ID");
            if (slotId == null) {
                slotId = "";
            }
            PAGInterstitialAd.loadAd(
                    slotId,
                    request,
                    new PAGInterstitialAdLoadListener() {
                        @Override
                        public void onError(int code, String message) {
                            // Only the message is forwarded; the SDK error code is not.
                            emitError(errorListener, message);
                        }

                        @Override
                        public void onAdLoaded(@Nullable PAGInterstitialAd ad) {
                            // This is checked at callback time because the ad may arrive after the
                            // activity is gone. In that case the loaded ad is dropped and the
                            // error listener is told instead.
                            final Activity loadedActivity = getActivity();
                            if (loadedActivity == null) {
                                emitError(errorListener, "activity is null");
                                return;
                            }
                            final PangleInterstitialDisplayable displayable =
                                    new PangleInterstitialDisplayable(
                                            getLogService(),
                                            getLogSessionId(),
                                            getAdNetworkConfig(),
                                            getAdNetworkConfigIndex(),
                                            getAdInfo().getAdFormat(),
                                            loadedActivity,
                                            ad);
                            // This reports the AdInfo given at construction, so the price is
                            // whatever the creator supplied, not one read from this ad.
                            emitSuccess(successListener, displayable, getAdInfo());
                        }
                    });
        }
    }
}
