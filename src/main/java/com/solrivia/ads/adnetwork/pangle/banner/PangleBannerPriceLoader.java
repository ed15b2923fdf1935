/*
 * Fetches a banner from the PAG SDK to learn its price before the mediation layer commits to it.
 * loadPrice maps the configured banner size and requests an ad for the slot ID taken from the
 * credentials. In the load callback it parses the reported price, falling back to a default
 * derived from the configured eCPM. The loaded ad and its price go to a new PangleBannerAdLoader,
 * so a later loadAd call on that loader reuses this ad instead of requesting another. SDK failures
 * and a missing activity go to emitError.
 */
package com.solrivia.ads.adnetwork.pangle.banner;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.solrivia.ads.AdInfo;
import com.solrivia.ads.AdNetworkInitialization;
import com.solrivia.ads.AdNetworkPriceLoader;
import com.solrivia.ads.BannerSize;
import com.solrivia.ads.BaseAdNetworkFormatFactory;
import com.solrivia.ads.BaseBannerPriceLoader;
import com.solrivia.ads.mediation.AdFormat;
import com.solrivia.ads.mediation.AdNetworkConfig;
import com.solrivia.ads.mediation.LogService;
import com.bytedance.sdk.openadsdk.api.banner.PAGBannerAd;
import com.bytedance.sdk.openadsdk.api.banner.PAGBannerAdLoadListener;
import com.bytedance.sdk.openadsdk.api.banner.PAGBannerRequest;
import com.bytedance.sdk.openadsdk.api.banner.PAGBannerSize;

public class PangleBannerPriceLoader extends BaseBannerPriceLoader {
    public PangleBannerPriceLoader(
            @NonNull final AdNetworkInitialization adNetworkInitialization,
            @NonNull final Activity activity,
            @NonNull final LogService logService,
            @NonNull final String logSessionId,
            @NonNull final AdNetworkConfig adNetworkConfig,
            final int adNetworkConfigIndex,
            @NonNull final AdFormat adFormat,
            @NonNull final BannerSize bannerSize) {
        super(
                adNetworkInitialization,
                activity,
                logService,
                logSessionId,
                adNetworkConfig,
                adNetworkConfigIndex,
                adFormat,
                bannerSize);
    }

    /**
     * This is package-private so the banner ad loader can share it. Only BANNER_300x250 is
     * matched; every other BannerSize value falls back to 320 by 50.
     */
    static PAGBannerSize getPangleSize(@NonNull final BannerSize size) {
        if (size == BannerSize.BANNER_300x250) {
            return PAGBannerSize.BANNER_W_300_H_250;
        }
        return PAGBannerSize.BANNER_W_320_H_50;
    }

    @Override
    protected void loadPrice(
            @NonNull final String logSessionId,
            @NonNull final AdNetworkPriceLoader.SuccessListener successListener,
            @NonNull final AdNetworkPriceLoader.ErrorListener errorListener) {
        final PAGBannerRequest request =
                new PAGBannerRequest(PangleBannerPriceLoader.getPangleSize(getBannerSize()));
        // A missing "Slot ID" becomes an empty string, the same as in the ad loader.
        @Nullable String slotId = getAdNetworkConfig().getCredentials().get("Slot ID");
        if (slotId == null) {
            slotId = "";
        }
        PAGBannerAd.loadAd(
                slotId,
                request,
                new PAGBannerAdLoadListener() {
                    @Override
                    public void onError(final int code, @NonNull final String message) {
                        emitError(errorListener, message);
                    }

                    @Override
                    public void onAdLoaded(@NonNull final PAGBannerAd bannerAd) {
                        // The activity is read when the callback runs, not when the request
                        // starts, because the new ad loader needs one. Without an activity, the
                        // loaded ad is abandoned and an error is reported instead.
                        final Activity activity = getActivity();
                        if (activity == null) {
                            emitError(errorListener, "activity is null");
                            return;
                        }

                        @Nullable
                        String price = (String) bannerAd.getMediaExtraInfo().get("price");
                        if (price == null) {
                            price = "";
                        }
                        // Starting at the default means any parse failure still leaves a usable
                        // number: "1.25" becomes 1.25, while "" or "n/a" throws and the default
                        // stays.
                        double priceValue =
                                BaseAdNetworkFormatFactory.getDefaultPrice(
                                        getAdNetworkConfig().getEcpm());
                        try {
                            priceValue = Double.parseDouble(price);
                        } catch (Throwable ignore) {
                            // keep the default price when the reported one is not a number
                        }
                        // This AdInfo goes to the listener; the loader gets an equal one with the
                        // same format and price, so both sides report the same value.
                        final AdInfo adInfo = new AdInfo(getAdFormat(), priceValue);

                        final PangleBannerAdLoader adLoader =
                                new PangleBannerAdLoader(
                                        getAdNetworkInitialization(),
                                        activity,
                                        getLogService(),
                                        getLogSessionId(),
                                        getAdNetworkConfig(),
                                        getAdNetworkConfigIndex(),
                                        new AdInfo(getAdFormat(), priceValue),
                                        getBannerSize(),
                                        bannerAd);
                        // The listener receives the loader, not the ad itself; the displayable is
                        // only made when loadAd is later called on that loader.
                        emitSuccess(successListener, adLoader, adInfo);
                    }
                });
    }
}
