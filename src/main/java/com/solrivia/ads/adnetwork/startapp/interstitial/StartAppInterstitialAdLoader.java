/*
 * Loads a full-screen StartApp ad for interstitial or rewarded formats. The REWARDED format
 * requests REWARDED_VIDEO mode, and every other format uses AUTOMATIC. On receipt the same
 * StartAppAd instance is wrapped in a StartAppInterstitialDisplayable for showing, and on failure
 * an error message is emitted.
 */
package com.solrivia.ads.adnetwork.startapp.interstitial;

import android.app.Activity;

import com.solrivia.ads.AdInfo;
import com.solrivia.ads.AdNetworkAdLoader;
import com.solrivia.ads.AdNetworkInitialization;
import com.solrivia.ads.BaseAdNetworkAdLoader;
import com.solrivia.ads.mediation.AdFormat;
import com.solrivia.ads.mediation.AdNetworkConfig;
import com.solrivia.ads.mediation.LogService;
import com.startapp.sdk.adsbase.Ad;
import com.startapp.sdk.adsbase.StartAppAd;
import com.startapp.sdk.adsbase.adlisteners.AdEventListener;

public class StartAppInterstitialAdLoader extends BaseAdNetworkAdLoader {
    public StartAppInterstitialAdLoader(AdNetworkInitialization adNetworkInitialization, Activity activity, LogService logService, String logSessionId, AdNetworkConfig adNetworkConfig, int adNetworkConfigIndex, AdInfo adInfo) {
        super(adNetworkInitialization, activity, logService, logSessionId, adNetworkConfig, adNetworkConfigIndex, adInfo);
    }

    @Override
    protected void loadAd(Activity activity, String logSessionId, AdNetworkAdLoader.SuccessListener successListener, AdNetworkAdLoader.ErrorListener errorListener) {
        // A new StartAppAd is created per load, and the instance that loaded is the one later
        // shown.
        final StartAppAd startAppAd = new StartAppAd(activity);
        startAppAd.loadAd(getAdInfo().getAdFormat() == AdFormat.REWARDED ? StartAppAd.AdMode.REWARDED_VIDEO : StartAppAd.AdMode.AUTOMATIC, new AdEventListener() {
            @Override
            public void onReceiveAd(Ad ad) {
                emitSuccess(successListener, new StartAppInterstitialDisplayable(getLogService(), getLogSessionId(), getAdNetworkConfig(), getAdNetworkConfigIndex(), getAdInfo().getAdFormat(), startAppAd), getAdInfo());
            }

            @Override
            public void onFailedToReceiveAd(Ad ad) {
                // Falls back to "error on load ad" when the ad or its message is null.
                emitError(errorListener, ad != null && ad.getErrorMessage() != null ? ad.getErrorMessage() : "error on load ad");
            }
        });
    }
}
