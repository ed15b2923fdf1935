/*
 * Turns a banner ad into a displayable for the mediation layer. Which of two paths it takes
 * depends on whether an ad object was handed to the constructor. When one was, as the price loader
 * does after its own request, loadAd wraps it at once with no further network request. When none
 * was, it asks the PAG SDK for a new banner of the mapped size and wraps the result in its load
 * callback. Both paths report through emitSuccess or emitError of the base class.
 */
package com.solrivia.ads.adnetwork.pangle.banner;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.solrivia.ads.AdInfo;
import com.solrivia.ads.AdNetworkAdLoader;
import com.solrivia.ads.AdNetworkInitialization;
import com.solrivia.ads.BannerSize;
import com.solrivia.ads.BaseBannerAdLoader;
import com.solrivia.ads.mediation.AdNetworkConfig;
import com.solrivia.ads.mediation.LogService;
import com.bytedance.sdk.openadsdk.api.banner.PAGBannerAd;
import com.bytedance.sdk.openadsdk.api.banner.PAGBannerAdLoadListener;
import com.bytedance.sdk.openadsdk.api.banner.PAGBannerRequest;

public class PangleBannerAdLoader extends BaseBannerAdLoader {
    /**
     * Holds the ad already fetched during price loading, or null when this loader must request its
     * own; being final, one loader instance always takes the same path in loadAd.
     */
    private final PAGBannerAd bannerAd;

    public PangleBannerAdLoader(
            @NonNull final AdNetworkInitialization adNetworkInitialization,
            @NonNull final Activity activity,
            @NonNull final LogService logService,
            @NonNull final String logSessionId,
            @NonNull final AdNetworkConfig adNetworkConfig,
            final int adNetworkConfigIndex,
            @NonNull final AdInfo adInfo,
            @NonNull final BannerSize bannerSize,
            @Nullable final PAGBannerAd bannerAd) {
        super(
                adNetworkInitialization,
                activity,
                logService,
                logSessionId,
                adNetworkConfig,
                adNetworkConfigIndex,
                adInfo,
                bannerSize);
        this.bannerAd = bannerAd;
    }

    @Override
    protected void loadAd(
            @NonNull final Activity activity,
            @NonNull final String logSessionId,
            @NonNull final AdNetworkAdLoader.SuccessListener successListener,
            @NonNull final AdNetworkAdLoader.ErrorListener errorListener) {
        // The preloaded path reuses the ad whose price was already reported, so the AdInfo passed
        // on keeps that price.
        if (bannerAd != null) {
            final PangleBannerDisplayable displayable =
                    new PangleBannerDisplayable(
                            getLogService(),
                            getLogSessionId(),
                            getAdNetworkConfig(),
                            getAdNetworkConfigIndex(),
                            getAdInfo().getAdFormat(),
                            bannerAd);
            emitSuccess(successListener, displayable, getAdInfo());
        } else {
            final PAGBannerRequest request =
                    new PAGBannerRequest(PangleBannerPriceLoader.getPangleSize(getBannerSize()));
            // A config without a "Slot ID" credential falls through to an empty string rather than
            // passing null to the SDK.
            @Nullable String slotId = getAdNetworkConfig().getCredentials().get("Slot ID");
            if (slotId == null) {
                slotId = "";
            }
            PAGBannerAd.loadAd(
                    slotId,
                    request,
                    new PAGBannerAdLoadListener() {
                        @Override
                        public void onError(int code, String message) {
                            // Only the message goes on; the numeric error code is dropped.
                            emitError(errorListener, message);
                        }

                        @Override
                        public void onAdLoaded(@Nullable PAGBannerAd bannerAd) {
                            // The displayable is built inside the callback, so success is reported
                            // asynchronously, after loadAd has already returned.
                            final PangleBannerDisplayable displayable =
                                    new PangleBannerDisplayable(
                                            getLogService(),
                                            getLogSessionId(),
                                            getAdNetworkConfig(),
                                            getAdNetworkConfigIndex(),
                                            getAdInfo().getAdFormat(),
                                            bannerAd);
                            emitSuccess(successListener, displayable, getAdInfo());
                        }
                    });
        }
    }
}
