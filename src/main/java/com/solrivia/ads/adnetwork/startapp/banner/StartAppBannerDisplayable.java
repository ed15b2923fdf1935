/*
 * Presents a StartApp banner that has already been loaded. show attaches a listener that forwards
 * impressions and clicks as displayed and clicked events, and leaves the receive and fail
 * callbacks empty. It then passes the banner view to the success listener right away.
 */
package com.solrivia.ads.adnetwork.startapp.banner;

import android.view.View;

import com.solrivia.ads.AdNetworkDisplayable;
import com.solrivia.ads.BaseAdNetworkDisplayable;
import com.solrivia.ads.DisplayListener;
import com.solrivia.ads.mediation.AdFormat;
import com.solrivia.ads.mediation.AdNetworkConfig;
import com.solrivia.ads.mediation.LogService;
import com.startapp.sdk.ads.banner.BannerListener;
import com.startapp.sdk.ads.banner.bannerstandard.BannerStandard;

public class StartAppBannerDisplayable extends BaseAdNetworkDisplayable {
    /**
     * Already loaded by StartAppBannerLoader, and this view is the object handed to the success
     * listener.
     */
    private final BannerStandard banner;

    public StartAppBannerDisplayable(LogService _logService, String logSessionId, AdNetworkConfig _adNetworkConfig, int adNetworkConfigIndex, AdFormat _adFormat, BannerStandard banner) {
        super(_logService, logSessionId, _adNetworkConfig, adNetworkConfigIndex, _adFormat);
        this.banner = banner;
    }

    @Override
    public void show(AdNetworkDisplayable.SuccessListener successListener, AdNetworkDisplayable.ErrorListener errorListener, DisplayListener displayListener) {
        // Base show runs before the listener is attached and before success is emitted.
        super.show(successListener, errorListener, displayListener);

        banner.setBannerListener(new BannerListener() {
            @Override
            public void onReceiveAd(View banner) {
            }

            @Override
            public void onFailedToReceiveAd(View banner) {
            }

            @Override
            public void onImpression(View banner) {
                emitDisplayed();
            }

            @Override
            public void onClick(View banner) {
                emitClicked();
            }
        });
        // Success comes immediately with the view, and the displayed event arrives later through
        // onImpression.
        emitSuccess(successListener, banner);
    }

    @Override
    public boolean isReady() {
        // Always true because instances are only built from a banner that has already reported
        // onReceiveAd.
        return true;
    }
}
