/*
 * Runs the price stage for a Prebid interstitial: one bid request whose winning price becomes the
 * ad's eCPM. It checks for an activity, sets the global Prebid account id and host, chooses ad
 * unit formats from the requested AdFormat, applies a bid floor and AdsContext targeting, and then
 * loads an InterstitialAdUnit. On load it emits a SolriviaInterstitialAdLoader that holds that
 * same unit with the price. The ad stage can then show it without another request and report a
 * lost auction from its bid response.
 */
package com.solrivia.ads.adnetwork.solrivia.interstitial;

import android.app.Activity;

import com.solrivia.ads.AdInfo;
import com.solrivia.ads.AdNetworkConfigExt;
import com.solrivia.ads.AdNetworkInitialization;
import com.solrivia.ads.AdNetworkPriceLoader;
import com.solrivia.ads.AdsContext;
import com.solrivia.ads.BaseAdNetworkPriceLoader;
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

public class SolriviaInterstitialPriceLoader extends BaseAdNetworkPriceLoader {
    /**
     * Shared with SolriviaInterstitialAdLoader, which uses it when it has to load its own unit.
     */
    public static final String CONFIG_ID = "prebid-ita-display-interstitial-320-480";

    public SolriviaInterstitialPriceLoader(AdNetworkInitialization adNetworkInitialization,
                                   Activity activity, LogService logService, String logSessionId, AdNetworkConfig adNetworkConfig, int adNetworkConfigIndex, AdFormat adFormat) {
        super(adNetworkInitialization, activity, logService, logSessionId, adNetworkConfig, adNetworkConfigIndex, adFormat);
    }

    @Override
    protected void loadPrice(String placement,
                             final AdNetworkPriceLoader.SuccessListener successListener, final AdNetworkPriceLoader.ErrorListener errorListener) {
        final Activity activity = getActivity();
        // No ad unit can be built without an activity, so this fails before any global Prebid
        // setting changes.
        if (activity == null) {
            emitError(errorListener, "Activity is null");
            return;
        }
        if (getAdsContext() != null) {
            // Only the segment before the first colon is sent as the account id, so "acct:rest"
            // becomes "acct". A key made only of colons gives an empty array and is skipped.
            String[] credentials = getAdsContext().getSdkKey().split(":");
            if (credentials.length > 0) {
                PrebidMobile.setPrebidServerAccountId(credentials[0]);
            }
        }
        // These are static settings for the whole Prebid library; they must be in place before
        // loadAd below sends the request.
        PrebidMobile.setPrebidServerHost(Host.createCustomHost("https://ortb.adserver.example/bid"));
        // Both formats are used unless the requested format narrows them: VIDEO keeps video, IMAGE
        // keeps banner, and anything else keeps both.
        EnumSet<AdUnitFormat> formats = EnumSet.of(AdUnitFormat.BANNER, AdUnitFormat.VIDEO);
        if (getAdFormat() == AdFormat.VIDEO) {
            formats = EnumSet.of(AdUnitFormat.VIDEO);
        } else if (getAdFormat() == AdFormat.IMAGE) {
            formats = EnumSet.of(AdUnitFormat.BANNER);
        }
        final InterstitialAdUnit interstitialAdUnit = new InterstitialAdUnit(activity, CONFIG_ID, formats);
        interstitialAdUnit.setImpTagId(placement);
        // The placement's eCPM comes first; the config bid floor is used only when that is null.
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
                // The result arrives later through this listener, so the activity is fetched
                // again; the ad loader built below needs one.
                Activity activity = getActivity();
                if (activity == null) {
                    emitError(errorListener, "Activity is null");
                    return;
                }
                // The price stays 0 when the response or its winning bid is missing, so such a
                // load is still emitted, priced at 0.
                double ecpm = 0;
                if (interstitialAdUnit.getBidResponse() != null && interstitialAdUnit.getBidResponse().getWinningBid() != null) {
                    ecpm = interstitialAdUnit.getBidResponse().getWinningBid().getPrice();
                }
                // One AdInfo is shared by the success report and the ad loader, which keeps the
                // price the same across both stages.
                AdInfo adInfo = new AdInfo(getAdFormat(), ecpm);
                emitSuccess(successListener, new SolriviaInterstitialAdLoader(getAdNetworkInitialization(), activity, getLogService(), getLogSessionId(),
                        getAdNetworkConfig(), getAdNetworkConfigIndex(), adInfo, interstitialAdUnit), adInfo);
            }

            @Override
            public void onAdFailed(InterstitialAdUnit interstitialAdUnit, AdException e) {
                // The error text is the Prebid exception message.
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
