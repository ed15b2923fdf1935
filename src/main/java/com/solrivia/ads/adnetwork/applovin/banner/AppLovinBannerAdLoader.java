/*
 * Loads an AppLovin banner for the mediation layer. It gets the AppLovin SDK instance for the key
 * stored under "SDKKey" in the network config credentials and builds an AppLovinAdView sized from
 * the requested banner size. When an ad is received, that same view is wrapped in an
 * AppLovinBannerDisplayable and passed to the base success path. A failure reports an error
 * message that carries AppLovin's error code.
 */
package com.solrivia.ads.adnetwork.applovin.banner;

import android.app.Activity;

import com.applovin.adview.AppLovinAdView;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdSize;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkSettings;
import com.solrivia.ads.AdInfo;
import com.solrivia.ads.AdNetworkAdLoader;
import com.solrivia.ads.AdNetworkInitialization;
import com.solrivia.ads.BannerSize;
import com.solrivia.ads.BaseBannerAdLoader;
import com.solrivia.ads.mediation.AdNetworkConfig;
import com.solrivia.ads.mediation.LogService;

public class AppLovinBannerAdLoader extends BaseBannerAdLoader {

    public AppLovinBannerAdLoader(
            AdNetworkInitialization adNetworkInitialization,
            Activity context,
            LogService logService,
            String logSessionId,
            AdNetworkConfig adNetworkConfig,
            int adNetworkConfigIndex,
            AdInfo adInfo,
            BannerSize bannerSize) {
        super(adNetworkInitialization,
                context,
                logService,
                logSessionId,
                adNetworkConfig,
                adNetworkConfigIndex,
                adInfo,
                bannerSize);
    }

    /**
     * Only BANNER_300x250 maps to MREC, and every other BannerSize falls back to the standard
     * BANNER size.
     */
    private AppLovinAdSize getAdppLovinSize(BannerSize bannerSize) {
        switch (bannerSize) {
            case BANNER_300x250: {
                return AppLovinAdSize.MREC;
            }
            default:
                return AppLovinAdSize.BANNER;
        }
    }

    @Override
    protected void loadAd(Activity context, String logSessionId, AdNetworkAdLoader.SuccessListener successListener, AdNetworkAdLoader.ErrorListener errorListener) {
        // The credentials value is cast to String, so any other type stored under "SDKKey" makes
        // this cast throw ClassCastException.
        String sdkKey = (String) this.getAdNetworkConfig().getCredentials().get("SDKKey");
        AppLovinSdk appLovinSdk = AppLovinSdk.getInstance(sdkKey, new AppLovinSdkSettings(context), context);

        AppLovinAdView adView = new AppLovinAdView(appLovinSdk, getAdppLovinSize(getBannerSize()), context);
        // The listener is attached before loadNextAd is called below, so the result of that
        // request is delivered to it.
        adView.setAdLoadListener(new AppLovinAdLoadListener() {
            @Override
            public void adReceived(AppLovinAd appLovinAd) {
                // The displayable is given the same adView that received the ad, so the banner
                // that loaded is the one that gets shown.
                emitSuccess(successListener, new AppLovinBannerDisplayable(
                        getLogService(),
                        getLogSessionId(),
                        getAdNetworkConfig(),
                        getAdNetworkConfigIndex(),
                        getAdInfo().getAdFormat(),
                        adView),
                        getAdInfo());
            }

            @Override
            public void failedToReceiveAd(int i) {
                // AppLovin's error code is appended unchanged to the message.
                emitError(errorListener, "failed to load applovin banner " + i);
            }
        });
        adView.loadNextAd();
    }
}
