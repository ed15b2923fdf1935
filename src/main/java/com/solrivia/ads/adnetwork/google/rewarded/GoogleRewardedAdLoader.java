/*
 * Loads a Google rewarded ad for one ad network config entry and hands the loaded ad to the
 * success listener, wrapped in a GoogleRewardedDisplayable. loadAd reads the ad unit id from the
 * config credentials and stops with an error if it is absent. Otherwise it calls RewardedAd.load
 * with a default request, and the callback reports either the load error text or the wrapped ad.
 * The displayable is built with the activity read back when loading completes, not the one passed
 * to loadAd.
 */
package com.solrivia.ads.adnetwork.google.rewarded;

import android.app.Activity;

import com.solrivia.ads.AdInfo;
import com.solrivia.ads.AdNetworkAdLoader;
import com.solrivia.ads.AdNetworkInitialization;
import com.solrivia.ads.BaseAdNetworkAdLoader;
import com.solrivia.ads.mediation.AdNetworkConfig;
import com.solrivia.ads.mediation.LogService;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

/**
 * AdLoader used to load Google Rewarded Ads.
 */
public class GoogleRewardedAdLoader extends BaseAdNetworkAdLoader {

    /**
     * Adds no state of its own; every argument goes unchanged to the base loader.
     */
    public GoogleRewardedAdLoader(
        AdNetworkInitialization adNetworkInitialization,
        Activity activity,
        LogService logService,
        String logSessionId,
        AdNetworkConfig adNetworkConfig,
        int adNetworkConfigIndex,
        AdInfo adInfo
    ) {
        super(adNetworkInitialization, activity, logService, logSessionId, adNetworkConfig, adNetworkConfigIndex, adInfo);
    }

    @Override
    protected void loadAd(Activity activity, String logSessionId, AdNetworkAdLoader.SuccessListener successListener, AdNetworkAdLoader.ErrorListener errorListener) {
        AdNetworkConfig adNetworkConfig = getAdNetworkConfig();
        // The ad unit id is stored under the placementId credential key, and the cast assumes that
        // value is a String.
        String adUnitId = (String) adNetworkConfig.getCredentials().get("placementId");
        // A missing key gives null, so the load ends with an error before any request is made.
        if (adUnitId == null) {
            emitError(errorListener, "AdUnitId is null");
            return;
        }
        // A fresh default AdRequest is sent with no extra settings, and the result arrives later
        // through the callback below.
        RewardedAd.load(activity, adUnitId, new AdRequest.Builder().build(), new RewardedAdLoadCallback() {
            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
                // The string form of the LoadAdError becomes the error message.
                emitError(errorListener, adError.toString());
            }

            @Override
            public void onAdLoaded(RewardedAd rewardedAd) {
                // The activity is re-read here instead of using the loadAd parameter, so a null
                // activity at completion time becomes an error instead of a displayable.
                Activity context = getActivity();
                if (context == null) {
                    emitError(errorListener, "activity is null");
                } else {
                    // The displayable takes its ad format from the loader's AdInfo, and that same
                    // AdInfo is reported along with the success.
                    emitSuccess(successListener,
                        new GoogleRewardedDisplayable(getLogService(), getLogSessionId(), getAdNetworkConfig(), getAdNetworkConfigIndex(),
                            getAdInfo().getAdFormat(), context, rewardedAd),
                        getAdInfo());
                }
            }
        });
    }


}
