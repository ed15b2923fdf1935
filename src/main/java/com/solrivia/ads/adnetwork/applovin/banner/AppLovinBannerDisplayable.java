/*
 * show first lets the base class store the DisplayListener. It then sets an AppLovin display
 * listener that turns adDisplayed into emitDisplayed and adHidden into emitClosed. Finally it
 * passes the AppLovinAdView to the success listener so the caller can add it to a layout. isReady
 * always reports true, and destroy releases the AppLovin view.
 */
package com.solrivia.ads.adnetwork.applovin.banner;

import com.applovin.adview.AppLovinAdView;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.solrivia.ads.AdNetworkDisplayable;
import com.solrivia.ads.BaseAdNetworkDisplayable;
import com.solrivia.ads.DisplayListener;
import com.solrivia.ads.mediation.AdFormat;
import com.solrivia.ads.mediation.AdNetworkConfig;
import com.solrivia.ads.mediation.LogService;

/**
 * Shows a loaded AppLovin banner by handing its view to the caller, and forwards its display
 * events.
 */
public class AppLovinBannerDisplayable extends BaseAdNetworkDisplayable {
    private final AppLovinAdView adView;

    public AppLovinBannerDisplayable(LogService logService, String logSessionId, AdNetworkConfig adNetworkConfig,
                                     int adNetworkConfigIndex, AdFormat adFormat, AppLovinAdView adView) {
        super(logService, logSessionId, adNetworkConfig, adNetworkConfigIndex, adFormat);
        this.adView = adView;
    }

    @Override
    public void show(AdNetworkDisplayable.SuccessListener successListener,
                     AdNetworkDisplayable.ErrorListener errorListener, DisplayListener displayListener) {
        // Must come first, because the AppLovin callbacks below emit through the listener this
        // call stores.
        super.show(successListener, errorListener, displayListener);
        adView.setAdDisplayListener(new AppLovinAdDisplayListener() {
            @Override
            public void adDisplayed(AppLovinAd appLovinAd) {
                emitDisplayed();
            }

            @Override
            public void adHidden(AppLovinAd appLovinAd) {
                emitClosed();
            }
        });
        // Handed over only after the AppLovin listener is set, so a display that starts once the
        // view is attached is reported.
        emitSuccess(successListener, adView);
    }

    @Override
    public boolean isReady() {
        return true;
    }

    @Override
    public void destroy() {
        adView.destroy();
    }
}
