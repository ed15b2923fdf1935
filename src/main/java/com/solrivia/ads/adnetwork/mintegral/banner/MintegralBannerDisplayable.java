/*
 * Holds a Mintegral banner view that its loader has already filled. show passes that view to the
 * caller as its success payload. Display and click events arrive when the loader's listener calls
 * emitDisplayed and emitClicked on this object, and destroy releases the view.
 */
package com.solrivia.ads.adnetwork.mintegral.banner;

import com.solrivia.ads.AdNetworkDisplayable;
import com.solrivia.ads.BaseAdNetworkDisplayable;
import com.solrivia.ads.DisplayListener;
import com.solrivia.ads.mediation.AdFormat;
import com.solrivia.ads.mediation.AdNetworkConfig;
import com.solrivia.ads.mediation.LogService;
import com.mbridge.msdk.out.MBBannerView;

/**
 * Shows a loaded Mintegral banner by handing its view to the caller. Its events reach the emitters
 * through the loader's listener.
 */
public class MintegralBannerDisplayable extends BaseAdNetworkDisplayable {
    private final MBBannerView bannerView;

    public MintegralBannerDisplayable(LogService logService, String logSessionId, AdNetworkConfig adNetworkConfig,
                                      int adNetworkConfigIndex, AdFormat adFormat, MBBannerView bannerView) {
        super(logService, logSessionId, adNetworkConfig, adNetworkConfigIndex, adFormat);
        this.bannerView = bannerView;
    }

    @Override
    public void show(AdNetworkDisplayable.SuccessListener successListener,
                     AdNetworkDisplayable.ErrorListener errorListener, DisplayListener displayListener) {
        super.show(successListener, errorListener, displayListener);
        // The view is the payload; adding it to a layout is left to the success listener.
        emitSuccess(successListener, bannerView);
    }

    @Override
    public boolean isReady() {
        // The IAB loader creates this object inside its load-success callback, so no further
        // readiness check is made.
        return true;
    }

    @Override
    public void destroy() {
        // Frees the SDK banner; the view handed out by show is owned by this object and ends here.
        bannerView.release();
    }
}
