/*
 * Holds a loaded Prebid banner view and hands it to the caller as the success payload of show.
 * Before handing it over, show installs a listener that forwards display, click and close to the
 * base emitters. Load and failure callbacks are left empty because loading has already finished.
 * destroy frees the view.
 */
package com.solrivia.ads.adnetwork.solrivia.banner;

import com.solrivia.ads.AdNetworkDisplayable;
import com.solrivia.ads.BaseAdNetworkDisplayable;
import com.solrivia.ads.DisplayListener;
import com.solrivia.ads.mediation.AdFormat;
import com.solrivia.ads.mediation.AdNetworkConfig;
import com.solrivia.ads.mediation.LogService;
import com.solrivia.org.prebid.mobile.api.exceptions.AdException;
import com.solrivia.org.prebid.mobile.api.rendering.BannerView;
import com.solrivia.org.prebid.mobile.api.rendering.listeners.BannerViewListener;

/**
 * Shows a loaded banner by handing its view to the caller; its listener now reports display,
 * click and close.
 */
public class SolriviaBannerDisplayable extends BaseAdNetworkDisplayable {
    private final BannerView bannerView;

    public SolriviaBannerDisplayable(LogService logService, String logSessionId, AdNetworkConfig adNetworkConfig,
                                     int adNetworkConfigIndex, AdFormat adFormat, BannerView bannerView) {
        super(logService, logSessionId, adNetworkConfig, adNetworkConfigIndex, adFormat);
        this.bannerView = bannerView;
    }

    @Override
    public void show(AdNetworkDisplayable.SuccessListener successListener,
                     AdNetworkDisplayable.ErrorListener errorListener, DisplayListener displayListener) {
        super.show(successListener, errorListener, displayListener);
        // Installing the listener here means this class forwards no events from before show.
        bannerView.setBannerListener(new BannerViewListener() {
            // Loading is over by the time this listener is attached, so a load callback carries
            // nothing to report.
            @Override
            public void onAdLoaded(BannerView bannerView) {
            }

            @Override
            public void onAdDisplayed(BannerView bannerView) {
                emitDisplayed();
            }

            // A failure after show is not forwarded; the interstitial wrapper, by contrast,
            // reports one as a display failure.
            @Override
            public void onAdFailed(BannerView bannerView, AdException e) {
            }

            @Override
            public void onAdClicked(BannerView bannerView) {
                emitClicked();
            }

            @Override
            public void onAdClosed(BannerView bannerView) {
                emitClosed();
            }
        });
        // The view itself is the payload; placing it in a layout is left to the caller.
        emitSuccess(successListener, bannerView);
    }

    @Override
    public boolean isReady() {
        return true;
    }

    @Override
    public void destroy() {
        // Frees the Prebid view owned by this object.
        bannerView.destroy();
    }
}
