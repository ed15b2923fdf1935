/*
 * Adds only a banner size, fixed at construction, to the base price loader, so each bid is
 * requested for one size; it also keeps the AdFormat from its base. Example: with BANNER_300x250,
 * getCredentialsBySize prefers keys ending in "_300x250".
 */
package com.solrivia.ads;

import android.app.Activity;

import com.solrivia.ads.mediation.AdFormat;
import com.solrivia.ads.mediation.AdNetworkConfig;
import com.solrivia.ads.mediation.LogService;

/**
 * Price loader for banners of one size.
 */
public abstract class BaseBannerPriceLoader extends BaseAdNetworkPriceLoader {
    private final BannerSize bannerSize;

    public BaseBannerPriceLoader(AdNetworkInitialization adNetworkInitialization, Activity activity,
                                 LogService logService, String logSessionId, AdNetworkConfig adNetworkConfig,
                                 int adNetworkConfigIndex, AdFormat adFormat, BannerSize bannerSize) {
        super(adNetworkInitialization, activity, logService, logSessionId, adNetworkConfig, adNetworkConfigIndex, adFormat);
        this.bannerSize = bannerSize;
    }

    public BannerSize getBannerSize() {
        return bannerSize;
    }
}
