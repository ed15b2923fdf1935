/*
 * Produces a displayable Prebid banner for the mediation layer, either from a banner already
 * loaded during the price stage or by running its own request. When SolriviaBannerPriceLoader
 * constructs it, the bannerView field holds the winning view and loadAd emits it at once. When the
 * field is null, loadAd sets the global Prebid server settings, builds a BannerView with the
 * shared CONFIG_ID, and waits for the listener. notifyLose reports the bid response of the carried
 * view.
 */
package com.solrivia.ads.adnetwork.solrivia.banner;

import android.app.Activity;

import com.solrivia.ads.AdInfo;
import com.solrivia.ads.AdNetworkAdLoader;
import com.solrivia.ads.AdNetworkConfigExt;
import com.solrivia.ads.AdNetworkInitialization;
import com.solrivia.ads.AdsContext;
import com.solrivia.ads.BannerSize;
import com.solrivia.ads.BaseBannerAdLoader;
import com.solrivia.ads.adnetwork.solrivia.SolriviaLoseNotifier;
import com.solrivia.ads.adnetwork.solrivia.PlacementEcpmExtractor;
import com.solrivia.ads.mediation.AdNetworkConfig;
import com.solrivia.ads.mediation.LogService;
import com.solrivia.org.prebid.mobile.AdSize;
import com.solrivia.org.prebid.mobile.Host;
import com.solrivia.org.prebid.mobile.PrebidMobile;
import com.solrivia.org.prebid.mobile.api.exceptions.AdException;
import com.solrivia.org.prebid.mobile.api.rendering.BannerView;
import com.solrivia.org.prebid.mobile.api.rendering.listeners.BannerViewListener;

public class SolriviaBannerAdLoader extends BaseBannerAdLoader {
    /**
     * Null unless the price stage passes a view in; this is the view whose bid response notifyLose
     * reports.
     */
    private final BannerView bannerView;

    public SolriviaBannerAdLoader(AdNetworkInitialization adNetworkInitialization,
                          Activity activity, LogService logService, String logSessionId, AdNetworkConfig adNetworkConfig, int adNetworkConfigIndex, AdInfo adInfo,
                          BannerSize bannerSize, BannerView bannerView) {
        super(adNetworkInitialization, activity, logService, logSessionId, adNetworkConfig, adNetworkConfigIndex, adInfo, bannerSize);
        this.bannerView = bannerView;
    }

    @Override
    protected void loadAd(Activity activity, String placement,
                          final AdNetworkAdLoader.SuccessListener successListener, final AdNetworkAdLoader.ErrorListener errorListener) {
        // An already loaded banner from the price stage is reused as is
        if (this.bannerView != null) {
            emitSuccess(successListener, new SolriviaBannerDisplayable(getLogService(), getLogSessionId(), getAdNetworkConfig(),
                    getAdNetworkConfigIndex(), getAdInfo().getAdFormat(), bannerView), getAdInfo());
            return;
        }
        // Only the part of the SDK key before the first colon is used as the account id, so
        // "acct:rest" gives "acct". split drops trailing empty strings, so a key made only of
        // colons yields an empty array, which the length check skips.
        if (getAdsContext() != null) {
            String[] credentials = getAdsContext().getSdkKey().split(":");
            if (credentials.length > 0) {
                PrebidMobile.setPrebidServerAccountId(credentials[0]);
            }
        }
        // The account id and host are process-wide static Prebid settings. They are set here,
        // before the view is created and loaded, and they overwrite whatever another loader set.
        PrebidMobile.setPrebidServerHost(Host.createCustomHost("https://ortb.adserver.example/bid"));
        BannerSize bannerSize = getBannerSize();
        final BannerView bannerView = new BannerView(
                activity,
                SolriviaBannerPriceLoader.CONFIG_ID,
                new AdSize(bannerSize.width, bannerSize.height)
        );
        bannerView.setImpTagId(placement);
        // A price taken from the placement wins; the config's bid floor is the fallback only when
        // the extractor returns null.
        Double ecpmValue = PlacementEcpmExtractor.getEcpmFromPlacement(placement);
        if (ecpmValue == null) {
            ecpmValue = AdNetworkConfigExt.getBidFloor(getAdNetworkConfig());
        }
        bannerView.setBidFloor(ecpmValue);
        AdsContext ctx = getAdsContext();
        if (ctx != null) {
            bannerView.setCountryAlpha3(ctx.getCountryAlpha3());
            bannerView.setIp(ctx.getIp());
        }

        // A delay of 0 asks Prebid for a single request with no automatic refresh, so onAdLoaded
        // reports one result for this load.
        bannerView.setAutoRefreshDelay(0);

        bannerView.setBannerListener(new BannerViewListener() {
            @Override
            public void onAdLoaded(BannerView bannerView) {
                // This wraps the callback's view, which is the view created above. The listener
                // does not store it in the bannerView field, so notifyLose still sees null for a
                // loader that fetched its own banner.
                emitSuccess(successListener, new SolriviaBannerDisplayable(getLogService(), getLogSessionId(), getAdNetworkConfig(),
                        getAdNetworkConfigIndex(), getAdInfo().getAdFormat(), bannerView), getAdInfo());
            }

            @Override
            public void onAdFailed(BannerView bannerView, AdException e) {
                // The exception message is passed through as the error text.
                emitError(errorListener, e.getMessage());
            }

            @Override
            public void onAdClicked(BannerView bannerView) {
            }

            @Override
            public void onAdClosed(BannerView bannerView) {
            }

            @Override
            public void onAdDisplayed(BannerView bannerView) {
            }
        });
        bannerView.loadAd();
    }

    @Override
    public void notifyLose() {
        // There is nothing to report when the banner was loaded here rather than carried over from
        // the price stage.
        if (bannerView == null) {
            return;
        }
        SolriviaLoseNotifier.notifyLose(bannerView.getBidResponse());
    }
}
