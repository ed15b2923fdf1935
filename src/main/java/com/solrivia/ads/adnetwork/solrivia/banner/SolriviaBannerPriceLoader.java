/*
 * Runs the price stage for a Prebid banner: it sends one bid request and turns the loaded banner
 * into a price plus a ready ad loader. It first sets the global Prebid account id and host, then
 * builds a BannerView with a bid floor and targeting from AdsContext, and waits for the listener.
 * On load it reads the winning bid's price into an AdInfo and emits a SolriviaBannerAdLoader that
 * carries the same view, so the later ad stage emits it without a second request.
 */
package com.solrivia.ads.adnetwork.solrivia.banner;

import android.app.Activity;

import com.solrivia.ads.AdInfo;
import com.solrivia.ads.AdNetworkConfigExt;
import com.solrivia.ads.AdNetworkInitialization;
import com.solrivia.ads.AdNetworkPriceLoader;
import com.solrivia.ads.AdsContext;
import com.solrivia.ads.BannerSize;
import com.solrivia.ads.BaseBannerPriceLoader;
import com.solrivia.ads.adnetwork.solrivia.PlacementEcpmExtractor;
import com.solrivia.ads.mediation.AdFormat;
import com.solrivia.ads.mediation.AdNetworkConfig;
import com.solrivia.ads.mediation.LogService;
import com.solrivia.org.prebid.mobile.AdSize;
import com.solrivia.org.prebid.mobile.Host;
import com.solrivia.org.prebid.mobile.PrebidMobile;
import com.solrivia.org.prebid.mobile.api.exceptions.AdException;
import com.solrivia.org.prebid.mobile.api.rendering.BannerView;
import com.solrivia.org.prebid.mobile.api.rendering.listeners.BannerViewListener;

public class SolriviaBannerPriceLoader extends BaseBannerPriceLoader {

    /**
     * This config id is shared with SolriviaBannerAdLoader, which uses it when it builds its own
     * banner.
     */
    public static final String CONFIG_ID = "prebid-ita-banner-320-50";

    public SolriviaBannerPriceLoader(AdNetworkInitialization adNetworkInitialization,
                             Activity activity, LogService logService, String logSessionId, AdNetworkConfig adNetworkConfig, int adNetworkConfigIndex, AdFormat adFormat, BannerSize bannerSize) {
        super(adNetworkInitialization, activity, logService, logSessionId, adNetworkConfig, adNetworkConfigIndex, adFormat, bannerSize);
    }

    @Override
    protected void loadPrice(String placement,
                             final AdNetworkPriceLoader.SuccessListener successListener, final AdNetworkPriceLoader.ErrorListener errorListener) {
        final Activity activity = getActivity();
        // No BannerView can be built without an activity, so the failure is reported before any
        // Prebid setting is touched.
        if (activity == null) {
            emitError(errorListener, "Activity is null");
            return;
        }
        if (getAdsContext() != null) {
            // Only the text before the first colon becomes the account id; a key made only of
            // colons splits to an empty array and is skipped.
            String[] credentials = getAdsContext().getSdkKey().split(":");
            if (credentials.length > 0) {
                PrebidMobile.setPrebidServerAccountId(credentials[0]);
            }
        }
        PrebidMobile.setPrebidServerHost(Host.createCustomHost("https://ortb.adserver.example/bid"));
        // This is final because the listener passes the size on to the ad loader it creates.
        final BannerSize bannerSize = getBannerSize();
        BannerView bannerView = new BannerView(
                activity,
                CONFIG_ID,
                new AdSize(bannerSize.width, bannerSize.height)
        );
        bannerView.setImpTagId(placement);
        // The placement's own eCPM takes priority; the config bid floor is used only when none is
        // found.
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

        // A delay of 0 requests a single load with no automatic refresh.
        bannerView.setAutoRefreshDelay(0);

        bannerView.setBannerListener(new BannerViewListener() {
            @Override
            public void onAdLoaded(BannerView bannerView) {
                // The result arrives later through this listener, so the activity is fetched and
                // checked again; the ad loader built below needs a non-null one.
                Activity activity = getActivity();
                if (activity == null) {
                    emitError(errorListener, "Activity is null");
                    return;
                }
                // The price stays 0 when there is no bid response or no winning bid, so a response
                // without a winner is emitted as an ad priced at 0.
                double ecpm = 0;
                if (bannerView.getBidResponse() != null && bannerView.getBidResponse().getWinningBid() != null) {
                    ecpm = bannerView.getBidResponse().getWinningBid().getPrice();
                }
                // The same AdInfo goes to the success listener and into the ad loader, so the
                // price reported here is the one the ad stage reports.
                AdInfo adInfo = new AdInfo(getAdFormat(), ecpm);
                emitSuccess(successListener, new SolriviaBannerAdLoader(getAdNetworkInitialization(), activity, getLogService(), getLogSessionId(),
                        getAdNetworkConfig(), getAdNetworkConfigIndex(), adInfo, bannerSize, bannerView), adInfo);
            }

            @Override
            public void onAdFailed(BannerView bannerView, AdException e) {
                // The error text is the Prebid exception message.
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
}
