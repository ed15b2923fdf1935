/*
 * Holds a loaded Pangle banner ad. On show, it passes the ad's banner view to the success listener
 * as the payload for the caller to place. No event listener is attached here, so this class emits
 * no display or click events; destroy frees the SDK ad.
 */
package com.solrivia.ads.adnetwork.pangle.banner;

import com.solrivia.ads.AdNetworkDisplayable;
import com.solrivia.ads.BaseAdNetworkDisplayable;
import com.solrivia.ads.DisplayListener;
import com.solrivia.ads.mediation.AdFormat;
import com.solrivia.ads.mediation.AdNetworkConfig;
import com.solrivia.ads.mediation.LogService;
import com.bytedance.sdk.openadsdk.api.banner.PAGBannerAd;

/**
 * Shows a loaded Pangle banner by handing its view to the caller.
 */
public class PangleBannerDisplayable extends BaseAdNetworkDisplayable {
    private final PAGBannerAd bannerAd;

    public PangleBannerDisplayable(LogService logService, String logSessionId, AdNetworkConfig adNetworkConfig,
                                   int adNetworkConfigIndex, AdFormat adFormat, PAGBannerAd bannerAd) {
        super(logService, logSessionId, adNetworkConfig, adNetworkConfigIndex, adFormat);
        this.bannerAd = bannerAd;
    }

    @Override
    public void show(AdNetworkDisplayable.SuccessListener successListener,
                     AdNetworkDisplayable.ErrorListener errorListener, DisplayListener displayListener) {
        super.show(successListener, errorListener, displayListener);
        // The view is fetched from the ad at show time rather than stored, so show returns the
        // ad's current view.
        emitSuccess(successListener, bannerAd.getBannerView());
    }

    @Override
    public boolean isReady() {
        // Always true; the loaded ad is not rechecked.
        return true;
    }

    @Override
    public void destroy() {
        bannerAd.destroy();
    }
}
