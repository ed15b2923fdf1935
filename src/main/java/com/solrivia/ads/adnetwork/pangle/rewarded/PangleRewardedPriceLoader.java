/*
 * Runs the price step for Pangle rewarded ads by loading a real ad and reading its price. The
 * loaded ad is handed to a PangleRewardedAdLoader, which takes its preloaded branch and does not
 * request the ad a second time. One AdInfo carrying the format and price is shared between that
 * loader and the success callback. When the SDK gives no usable price, the default is derived from
 * the configured eCPM.
 */
package com.solrivia.ads.adnetwork.pangle.rewarded;

import android.app.Activity;

import com.solrivia.ads.AdInfo;
import com.solrivia.ads.AdNetworkInitialization;
import com.solrivia.ads.AdNetworkPriceLoader;
import com.solrivia.ads.BaseAdNetworkFormatFactory;
import com.solrivia.ads.BaseAdNetworkPriceLoader;
import com.solrivia.ads.mediation.AdFormat;
import com.solrivia.ads.mediation.AdNetworkConfig;
import com.solrivia.ads.mediation.LogService;
import com.bytedance.sdk.openadsdk.api.reward.PAGRewardedAd;
import com.bytedance.sdk.openadsdk.api.reward.PAGRewardedAdLoadListener;
import com.bytedance.sdk.openadsdk.api.reward.PAGRewardedRequest;

public class PangleRewardedPriceLoader extends BaseAdNetworkPriceLoader {
    public PangleRewardedPriceLoader(AdNetworkInitialization adNetworkInitialization, Activity activity, LogService logService, String logSessionId, AdNetworkConfig adNetworkConfig, int adNetworkConfigIndex, AdFormat adFormat) {
        super(adNetworkInitialization, activity, logService, logSessionId, adNetworkConfig, adNetworkConfigIndex, adFormat);
    }

    @Override
    protected void loadPrice(String logSessionId, AdNetworkPriceLoader.SuccessListener successListener, AdNetworkPriceLoader.ErrorListener errorListener) {
        final PAGRewardedRequest request = new PAGRewardedRequest();
        String appKey = (String) getAdNetworkConfig().getCredentials().get("Slot ID");
        PAGRewardedAd.loadAd(appKey != null ? appKey : "", request, new PAGRewardedAdLoadListener() {
            @Override
            public void onError(int code, String message) {
                emitError(errorListener, message);
            }

            @Override
            public void onAdLoaded(PAGRewardedAd ad) {
                // If there is no activity at callback time, the loaded ad is discarded and an
                // error is emitted.
                Activity activity = getActivity();
                if (activity == null) {
                    emitError(errorListener, "activity is null");
                    return;
                }

                // The cast requires the "price" entry to be a String, and a missing entry becomes
                // "" so that parsing fails into the default.
                String p = (String) ad.getMediaExtraInfo().get("price");
                if (p == null) {
                    p = "";
                }
                // The default is set before parsing so it survives any failure, for example "1.25"
                // gives 1.25, while "" or "abc" throws and leaves the eCPM-based default in place.
                double price = BaseAdNetworkFormatFactory.getDefaultPrice(getAdNetworkConfig().getEcpm());
                try {
                    price = Double.parseDouble(p);
                } catch (Throwable ignored) {
                }
                AdInfo adInfo = new AdInfo(getAdFormat(), price);
                // Passing the loaded ad makes the new loader's rewardedAd non-null, so its loadAd
                // wraps this ad directly.
                emitSuccess(successListener, new PangleRewardedAdLoader(getAdNetworkInitialization(), activity, getLogService(), getLogSessionId(), getAdNetworkConfig(), getAdNetworkConfigIndex(), adInfo, ad), adInfo);
            }
        });
    }
}
