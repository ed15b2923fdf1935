/*
 * Adds only a banner size, fixed at construction, to the base ad loader. A subclass reads it with
 * getBannerSize to load an ad of that size, and AdNetworkConfigExt.getCredentialsBySize can pick
 * the size-specific credentials.
 */
package com.solrivia.ads;

import android.app.Activity;

import com.solrivia.ads.mediation.AdNetworkConfig;
import com.solrivia.ads.mediation.LogService;

/**
 * Ad loader for banners of one size.
 */
public abstract class BaseBannerAdLoader extends BaseAdNetworkAdLoader {
    private final BannerSize bannerSize;

    public BaseBannerAdLoader(AdNetworkInitialization adNetworkInitialization, Activity activity,
                              LogService logService, String logSessionId, AdNetworkConfig adNetworkConfig,
                              int adNetworkConfigIndex, AdInfo adInfo, BannerSize bannerSize) {
        super(adNetworkInitialization, activity, logService, logSessionId, adNetworkConfig, adNetworkConfigIndex, adInfo);
        this.bannerSize = bannerSize;
    }

    public BannerSize getBannerSize() {
        return bannerSize;
    }
}
