/*
 * Requests an interstitial from the PAG SDK to find its price, then packages the loaded ad for
 * later display. loadPrice sends a default request for the configured slot ID. In the load
 * callback it needs a live activity and reads the "price" entry of the ad's media extra info. When
 * that entry is missing or not a number, it falls back to a default derived from the configured
 * eCPM. The ad and the resulting AdInfo go into a new PangleInterstitialAdLoader, whose loadAd
 * then reuses this ad instead of fetching another.
 */
package com.solrivia.ads.adnetwork.pangle.interstitial;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.solrivia.ads.AdInfo;
import com.solrivia.ads.AdNetworkInitialization;
import com.solrivia.ads.AdNetworkPriceLoader;
import com.solrivia.ads.BaseAdNetworkFormatFactory;
import com.solrivia.ads.BaseAdNetworkPriceLoader;
import com.solrivia.ads.mediation.AdFormat;
import com.solrivia.ads.mediation.AdNetworkConfig;
import com.solrivia.ads.mediation.LogService;
import com.bytedance.sdk.openadsdk.api.interstitial.PAGInterstitialAd;
import com.bytedance.sdk.openadsdk.api.interstitial.PAGInterstitialAdLoadListener;
import com.bytedance.sdk.openadsdk.api.interstitial.PAGInterstitialRequest;

public class PangleInterstitialPriceLoader extends BaseAdNetworkPriceLoader {
    public PangleInterstitialPriceLoader(
            @NonNull final AdNetworkInitialization adNetworkInitialization,
            @NonNull final Activity activity,
            @NonNull final LogService logService,
            @NonNull final String logSessionId,
            @NonNull final AdNetworkConfig adNetworkConfig,
            final int adNetworkConfigIndex,
            @NonNull final AdFormat adFormat) {
        super(
                adNetworkInitialization,
                activity,
                logService,
                logSessionId,
                adNetworkConfig,
                adNetworkConfigIndex,
                adFormat);
    }

    @Override
    protected void loadPrice(
            @NonNull final String logSessionId,
            @NonNull final AdNetworkPriceLoader.SuccessListener successListener,
            @NonNull final AdNetworkPriceLoader.ErrorListener errorListener) {
        final PAGInterstitialRequest request = new PAGInterstitialRequest();
        // A missing "Slot ID" falls back to an empty string, matching the ad loader.
        @Nullable String slotId = getAdNetworkConfig().getCredentials().get("Slot ID");
        if (slotId == null) {
            slotId = "";
        }
        PAGInterstitialAd.loadAd(
                slotId,
                request,
                new PAGInterstitialAdLoadListener() {
                    @Override
                    public void onError(final int code, @NonNull final String message) {
                        // Only the message reaches the error listener; the code is discarded.
                        emitError(errorListener, message);
                    }

                    @Override
                    public void onAdLoaded(final PAGInterstitialAd interstitialAd) {
                        // The activity is fetched after the ad arrives; if it is gone, the loaded
                        // interstitial is not kept and an error is emitted.
                        final Activity activity = getActivity();
                        if (activity == null) {
                            emitError(errorListener, "activity is null");
                            return;
                        }

                        // The price is expected as a String in the media extra map. A missing
                        // entry gives null and becomes an empty string, so the parse below fails
                        // into the default.
                        @Nullable String price = (String) interstitialAd.getMediaExtraInfo().get("price");
                        if (price == null) {
                            price = "";
                        }
                        // The default is set first and overwritten only on a successful parse:
                        // "0.8" gives 0.8, while "" throws NumberFormatException and leaves the
                        // value from getDefaultPrice.
                        double priceValue =
                                BaseAdNetworkFormatFactory.getDefaultPrice(
                                        getAdNetworkConfig().getEcpm());
                        try {
                            priceValue = Double.parseDouble(price);
                        } catch (Throwable ignore) {
                            // keep the default price when the reported one is not a number
                        }

                        // One AdInfo instance is shared by the loader and the listener, so both
                        // carry the same price.
                        final AdInfo adInfo = new AdInfo(getAdFormat(), priceValue);

                        final PangleInterstitialAdLoader adLoader =
                                new PangleInterstitialAdLoader(
                                        getAdNetworkInitialization(),
                                        activity,
                                        getLogService(),
                                        getLogSessionId(),
                                        getAdNetworkConfig(),
                                        getAdNetworkConfigIndex(),
                                        adInfo,
                                        interstitialAd);
                        // The listener gets the loader holding the ad; nothing is shown until that
                        // loader's loadAd runs.
                        emitSuccess(successListener, adLoader, adInfo);
                    }
                });
    }
}
