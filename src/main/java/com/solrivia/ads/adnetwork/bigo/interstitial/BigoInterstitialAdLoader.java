/*
 * Prepares a Bigo interstitial for the mediation layer as a displayable ad. It either reuses an ad
 * that the price loader already fetched, or it requests a new one for the configured slot. When
 * the constructor receives a preloaded ad, loadAd wraps it at once with the activity it was given
 * and the stored AdInfo. Otherwise loadAd sends an SDK request and waits for the listener, which
 * reports either success with a BigoInterstitialDisplayable or an error message.
 */
package com.solrivia.ads.adnetwork.bigo.interstitial;

import android.app.Activity;

import com.solrivia.ads.AdInfo;
import com.solrivia.ads.AdNetworkAdLoader;
import com.solrivia.ads.AdNetworkInitialization;
import com.solrivia.ads.BaseAdNetworkAdLoader;
import com.solrivia.ads.mediation.AdNetworkConfig;
import com.solrivia.ads.mediation.LogService;

import sg.bigo.ads.api.AdError;
import sg.bigo.ads.api.AdLoadListener;
import sg.bigo.ads.api.InterstitialAd;
import sg.bigo.ads.api.InterstitialAdLoader;
import sg.bigo.ads.api.InterstitialAdRequest;

public class BigoInterstitialAdLoader extends BaseAdNetworkAdLoader {

    /**
     * Holds the ad fetched by BigoInterstitialPriceLoader, or null when loadAd must request one.
     * It is never reassigned, so every loadAd call on this loader wraps the same ad.
     */
    private final InterstitialAd interstitialAd;

    public BigoInterstitialAdLoader(AdNetworkInitialization adNetworkInitialization, Activity activity,
                                    LogService logService, String logSessionId, AdNetworkConfig adNetworkConfig,
                                    int adNetworkConfigIndex, AdInfo adInfo, InterstitialAd interstitialAd) {
        super(adNetworkInitialization, activity, logService, logSessionId, adNetworkConfig,
                adNetworkConfigIndex, adInfo);
        this.interstitialAd = interstitialAd;
    }

    @Override
    protected void loadAd(final Activity activity, final String placementId,
                          final AdNetworkAdLoader.SuccessListener successListener,
                          final AdNetworkAdLoader.ErrorListener errorListener) {
        // Takes the preloaded path and makes no network request. Success is emitted synchronously,
        // using the activity passed in and the AdInfo that already carries the bid price.
        if (interstitialAd != null) {
            emitSuccess(successListener,
                    new BigoInterstitialDisplayable(getLogService(), getLogSessionId(), getAdNetworkConfig(),
                            getAdNetworkConfigIndex(), getAdInfo().getAdFormat(), activity, interstitialAd), getAdInfo());
            return;
        }
        // The slot comes from the "SlotId" entry of the credentials map. The cast throws
        // ClassCastException if that entry holds a value other than a String.
        InterstitialAdRequest adRequest = (InterstitialAdRequest) new InterstitialAdRequest.Builder()
                .withSlotId((String) getAdNetworkConfig().getCredentials().get("SlotId"))
                .build();

        InterstitialAdLoader adLoader = (InterstitialAdLoader) new InterstitialAdLoader.Builder()
                .withAdLoadListener(new AdLoadListener<InterstitialAd>() {
                    @Override
                    public void onError(AdError adError) {
                        // Only the SDK's message text reaches the error listener. The rest of the
                        // AdError is dropped.
                        emitError(errorListener, adError.getMessage());
                    }

                    @Override
                    public void onAdLoaded(InterstitialAd ad) {
                        // The load is asynchronous, so the activity is read again when the
                        // callback runs. If it is gone, an error is reported instead of building a
                        // displayable with a null activity.
                        Activity activity = getActivity();
                        if (activity == null) {
                            emitError(errorListener, "activity is null");
                            return;
                        }
                        emitSuccess(successListener,
                                new BigoInterstitialDisplayable(getLogService(), getLogSessionId(), getAdNetworkConfig(),
                                        getAdNetworkConfigIndex(), getAdInfo().getAdFormat(), activity, ad), getAdInfo());
                    }
                })
                .build();
        // Starts the request. Its result arrives only through the listener above, not through this
        // method.
        adLoader.loadAd(adRequest);
    }
}
