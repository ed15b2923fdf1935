/*
 * Produces a displayable Prebid interstitial for the mediation layer. If the price stage handed in
 * an already loaded InterstitialAdUnit, loadAd emits it at once. Otherwise it sets the global
 * Prebid account and host, picks the ad unit formats from the AdInfo's format, and applies a bid
 * floor and AdsContext targeting. It then loads a new unit with the price loader's CONFIG_ID and
 * emits it from the listener. notifyLose reports the carried unit's bid response for a lost
 * auction.
 */
package com.solrivia.ads.adnetwork.solrivia.interstitial;

import android.app.Activity;

import com.solrivia.ads.AdInfo;
import com.solrivia.ads.AdNetworkAdLoader;
import com.solrivia.ads.AdNetworkConfigExt;
import com.solrivia.ads.AdNetworkInitialization;
import com.solrivia.ads.AdsContext;
import com.solrivia.ads.BaseAdNetworkAdLoader;
import com.solrivia.ads.adnetwork.solrivia.SolriviaLoseNotifier;
import com.solrivia.ads.adnetwork.solrivia.PlacementEcpmExtractor;
import com.solrivia.ads.mediation.AdFormat;
import com.solrivia.ads.mediation.AdNetworkConfig;
import com.solrivia.ads.mediation.LogService;
import com.solrivia.org.prebid.mobile.Host;
import com.solrivia.org.prebid.mobile.PrebidMobile;
import com.solrivia.org.prebid.mobile.api.data.AdUnitFormat;
import com.solrivia.org.prebid.mobile.api.exceptions.AdException;
import com.solrivia.org.prebid.mobile.api.rendering.InterstitialAdUnit;
import com.solrivia.org.prebid.mobile.api.rendering.listeners.InterstitialAdUnitListener;

import java.util.EnumSet;

public class SolriviaInterstitialAdLoader extends BaseAdNetworkAdLoader {

    /**
     * Set only when SolriviaInterstitialPriceLoader creates this loader; null means loadAd must
     * request its own ad.
     */
    private final InterstitialAdUnit interstitialAdUnit;

    public SolriviaInterstitialAdLoader(AdNetworkInitialization adNetworkInitialization,
                                Activity activity, LogService logService, String logSessionId, AdNetworkConfig adNetworkConfig, int adNetworkConfigIndex, AdInfo adInfo, InterstitialAdUnit interstitialAdUnit) {
        super(adNetworkInitialization, activity, logService, logSessionId, adNetworkConfig, adNetworkConfigIndex, adInfo);
        this.interstitialAdUnit = interstitialAdUnit;
    }

    @Override
    protected void loadAd(Activity activity, String placement,
                          final AdNetworkAdLoader.SuccessListener successListener, final AdNetworkAdLoader.ErrorListener errorListener) {
        // A carried unit is already loaded, so it is emitted without another request and without
        // touching the Prebid settings.
        if (interstitialAdUnit != null) {
            emitSuccess(successListener, new SolriviaInterstitialDisplayable(getLogService(), getLogSessionId(), getAdNetworkConfig(),
                    getAdNetworkConfigIndex(), getAdInfo().getAdFormat(), interstitialAdUnit), getAdInfo());
            return;
        } else {
            if (getAdsContext() != null) {
                // The account id is the key's text before the first colon. A key made only of
                // colons splits to an empty array and leaves the current id unchanged.
                String[] credentials = getAdsContext().getSdkKey().split(":");
                if (credentials.length > 0) {
                    PrebidMobile.setPrebidServerAccountId(credentials[0]);
                }
            }
            // These are static Prebid settings shared by every ad unit, so they are applied before
            // the unit below is created and loaded.
            PrebidMobile.setPrebidServerHost(Host.createCustomHost("https://ortb.adserver.example/bid"));
            // The default is banner plus video. VIDEO narrows it to video only, IMAGE narrows it
            // to banner only, and any other format keeps both.
            EnumSet<AdUnitFormat> formats = EnumSet.of(AdUnitFormat.BANNER, AdUnitFormat.VIDEO);
            if (getAdInfo().getAdFormat() == AdFormat.VIDEO) {
                formats = EnumSet.of(AdUnitFormat.VIDEO);
            } else if (getAdInfo().getAdFormat() == AdFormat.IMAGE) {
                formats = EnumSet.of(AdUnitFormat.BANNER);
            }
            // This shadows the field. The unit loaded here lives only in this method and its
            // listener, so notifyLose does not see it.
            final InterstitialAdUnit interstitialAdUnit = new InterstitialAdUnit(activity, SolriviaInterstitialPriceLoader.CONFIG_ID, formats);
            interstitialAdUnit.setImpTagId(placement);
            // A price from the placement is preferred; the config bid floor applies only when the
            // extractor returns null.
            Double ecpmValue = PlacementEcpmExtractor.getEcpmFromPlacement(placement);
            if (ecpmValue == null) {
                ecpmValue = AdNetworkConfigExt.getBidFloor(getAdNetworkConfig());
            }
            interstitialAdUnit.setBidFloor(ecpmValue);

            AdsContext ctx = getAdsContext();
            if (ctx != null) {
                interstitialAdUnit.setCountryAlpha3(ctx.getCountryAlpha3());
                interstitialAdUnit.setIp(ctx.getIp());
            }
            interstitialAdUnit.setInterstitialAdUnitListener(new InterstitialAdUnitListener() {
                @Override
                public void onAdLoaded(InterstitialAdUnit interstitialAdUnit) {
                    // The callback's unit is emitted with the AdInfo received at construction.
                    emitSuccess(successListener, new SolriviaInterstitialDisplayable(getLogService(), getLogSessionId(), getAdNetworkConfig(),
                            getAdNetworkConfigIndex(), getAdInfo().getAdFormat(), interstitialAdUnit), getAdInfo());
                }

                @Override
                public void onAdFailed(InterstitialAdUnit interstitialAdUnit, AdException e) {
                    emitError(errorListener, e.getMessage());
                }

                @Override
                public void onAdClicked(InterstitialAdUnit interstitialAdUnit) {
                }

                @Override
                public void onAdClosed(InterstitialAdUnit interstitialAdUnit) {
                }

                @Override
                public void onAdDisplayed(InterstitialAdUnit interstitialAdUnit) {

                }
            });
            interstitialAdUnit.loadAd();
        }
    }

    @Override
    public void notifyLose() {
        // Returns without reporting when no unit was carried over from the price stage.
        if (interstitialAdUnit == null) {
            return;
        }
        SolriviaLoseNotifier.notifyLose(interstitialAdUnit.getBidResponse());
    }
}
