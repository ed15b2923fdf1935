/*
 * Loads a StartApp banner sized by the configured BannerSize, using an Mrec for BANNER_300x250 and
 * a standard Banner for every other size. The listener is built first and passed to the banner
 * constructor. On receipt it wraps the banner in a StartAppBannerDisplayable and emits success,
 * and on failure it emits an error. Impression and click callbacks do nothing here.
 */
package com.solrivia.ads.adnetwork.startapp.banner;

import android.app.Activity;
import android.view.View;

import com.solrivia.ads.AdInfo;
import com.solrivia.ads.AdNetworkAdLoader;
import com.solrivia.ads.AdNetworkInitialization;
import com.solrivia.ads.BannerSize;
import com.solrivia.ads.BaseBannerAdLoader;
import com.solrivia.ads.mediation.AdNetworkConfig;
import com.solrivia.ads.mediation.LogService;
import com.startapp.sdk.ads.banner.Banner;
import com.startapp.sdk.ads.banner.BannerListener;
import com.startapp.sdk.ads.banner.Mrec;
import com.startapp.sdk.ads.banner.bannerstandard.BannerStandard;

public class StartAppBannerLoader extends BaseBannerAdLoader {
    /**
     * A field rather than a local so the listener can reach the banner created after it, and each
     * loadAd call overwrites it.
     */
    private BannerStandard banner = null;

    public StartAppBannerLoader(AdNetworkInitialization adNetworkInitialization, Activity activity, LogService adNetworkExceptionReporter, String logSessionId, AdNetworkConfig adNetworkConfig, int adNetworkConfigIndex, AdInfo adInfo, BannerSize bannerSize) {
        super(adNetworkInitialization, activity, adNetworkExceptionReporter, logSessionId, adNetworkConfig, adNetworkConfigIndex, adInfo, bannerSize);
    }

    @Override
    protected void loadAd(Activity activity, String logSessionId, AdNetworkAdLoader.SuccessListener successListener, AdNetworkAdLoader.ErrorListener errorListener) {
        BannerListener listener = new BannerListener() {
            @Override
            public void onReceiveAd(View view) {
                // If the SDK calls back before the constructor result is assigned, the field is
                // still null and the load is reported as failed.
                if (banner == null) {
                    emitError(errorListener, "error on load banner");
                    return;
                }
                emitSuccess(successListener, new StartAppBannerDisplayable(getLogService(), getLogSessionId(), getAdNetworkConfig(), getAdNetworkConfigIndex(), getAdInfo().getAdFormat(), banner), getAdInfo());
            }

            @Override
            public void onFailedToReceiveAd(View view) {
                emitError(errorListener, "error on load banner");
            }

            @Override
            public void onImpression(View view) {
            }

            @Override
            public void onClick(View view) {
            }
        };
        // BANNER_300x250 is compared by identity, so any other size falls through to the standard
        // Banner.
        BannerSize bannerSize = getBannerSize();
        if (bannerSize == BannerSize.BANNER_300x250) {
            banner = new Mrec(activity, listener);
        } else {
            banner = new Banner(activity, listener);
        }
        // Loading starts only after the field is assigned, so callbacks from this call see the
        // banner instance.
        banner.loadAd(bannerSize.width, bannerSize.height);
    }
}
