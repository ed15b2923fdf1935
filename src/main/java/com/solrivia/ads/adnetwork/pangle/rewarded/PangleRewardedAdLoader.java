/*
 * Wraps a Pangle rewarded ad in a PangleRewardedDisplayable and reports it through the inherited
 * emitSuccess and emitError. When the constructor receives an ad that has already been loaded, as
 * PangleRewardedPriceLoader supplies, loadAd wraps it at once. Otherwise loadAd requests a new ad
 * from the Pangle SDK with the "Slot ID" credential and wraps it once the SDK calls back.
 */
package com.solrivia.ads.adnetwork.pangle.rewarded;

import android.app.Activity;

import com.solrivia.ads.AdInfo;
import com.solrivia.ads.AdNetworkAdLoader;
import com.solrivia.ads.AdNetworkInitialization;
import com.solrivia.ads.BaseAdNetworkAdLoader;
import com.solrivia.ads.mediation.AdNetworkConfig;
import com.solrivia.ads.mediation.LogService;
import com.bytedance.sdk.openadsdk.api.reward.PAGRewardedAd;
import com.bytedance.sdk.openadsdk.api.reward.PAGRewardedAdLoadListener;
import com.bytedance.sdk.openadsdk.api.reward.PAGRewardedRequest;

public class PangleRewardedAdLoader extends BaseAdNetworkAdLoader {
    /**
     * May be null, which makes loadAd request a fresh ad instead of reusing one.
     */
    private final PAGRewardedAd rewardedAd;

    public PangleRewardedAdLoader(AdNetworkInitialization adNetworkInitialization, Activity activity, LogService logService, String logSessionId, AdNetworkConfig adNetworkConfig, int adNetworkConfigIndex, AdInfo adInfo, PAGRewardedAd rewardedAd) {
        super(adNetworkInitialization, activity, logService, logSessionId, adNetworkConfig, adNetworkConfigIndex, adInfo);
        this.rewardedAd = rewardedAd;
    }

    @Override
    protected void loadAd(Activity activity, String logSessionId, AdNetworkAdLoader.SuccessListener successListener, AdNetworkAdLoader.ErrorListener errorListener) {
        // The preloaded path uses the activity passed into loadAd, while the async path fetches
        // one from getActivity() in the callback.
        if (rewardedAd != null) {
            emitSuccess(successListener, new PangleRewardedDisplayable(getLogService(), getLogSessionId(), getAdNetworkConfig(), getAdNetworkConfigIndex(), getAdInfo().getAdFormat(), activity, rewardedAd), getAdInfo());
        } else {
            final PAGRewardedRequest request = new PAGRewardedRequest();
            // A missing "Slot ID" entry becomes an empty string for the SDK, and the cast requires
            // the stored value to be a String.
            String appKey = (String) getAdNetworkConfig().getCredentials().get("Slot ID");
            PAGRewardedAd.loadAd(appKey != null ? appKey : "", request, new PAGRewardedAdLoadListener() {
                @Override
                public void onError(int code, String message) {
                    // Only the SDK message is forwarded, and the numeric code is dropped.
                    emitError(errorListener, message);
                }

                @Override
                public void onAdLoaded(PAGRewardedAd ad) {
                    // The activity is read from getActivity() when the callback runs, and a null
                    // result is reported as an error instead of building the displayable.
                    Activity activity = getActivity();
                    if (activity == null) {
                        emitError(errorListener, "activity is null");
                        return;
                    }

                    emitSuccess(successListener, new PangleRewardedDisplayable(getLogService(), getLogSessionId(), getAdNetworkConfig(), getAdNetworkConfigIndex(), getAdInfo().getAdFormat(), activity, ad), getAdInfo());
                }
            });
        }
    }
}
