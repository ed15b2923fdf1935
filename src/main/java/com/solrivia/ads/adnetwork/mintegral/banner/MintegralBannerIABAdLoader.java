/*
 * Loads a Mintegral banner for a won bid and turns it into a displayable for the mediation layer.
 * loadAd picks the credentials that match the configured banner size, then creates and initializes
 * a banner view on the activity. It attaches a listener and only then starts loading from the bid
 * token. The listener reports the load outcome to the loader's callbacks. Once the banner has
 * loaded, the listener also routes impression and click events to the displayable it created,
 * which shares the same view.
 */
package com.solrivia.ads.adnetwork.mintegral.banner;

import android.app.Activity;

import com.solrivia.ads.AdInfo;
import com.solrivia.ads.AdNetworkAdLoader;
import com.solrivia.ads.AdNetworkConfigExt;
import com.solrivia.ads.AdNetworkInitialization;
import com.solrivia.ads.BannerSize;
import com.solrivia.ads.BaseBannerAdLoader;
import com.solrivia.ads.mediation.AdNetworkConfig;
import com.solrivia.ads.mediation.LogService;
import com.mbridge.msdk.out.BannerAdListener;
import com.mbridge.msdk.out.MBBannerView;
import com.mbridge.msdk.out.MBridgeIds;

import java.util.Map;

/**
 * AdLoader used to load Mintegral Banner Ads from a bid token.
 */
public class MintegralBannerIABAdLoader extends BaseBannerAdLoader {
    /**
     * Bid token handed to loadFromBid; it is fixed per loader, so each loader serves one bid.
     */
    private final String bidToken;

    public MintegralBannerIABAdLoader(AdNetworkInitialization adNetworkInitialization, Activity activity,
                                      LogService logService, String logSessionId, AdNetworkConfig adNetworkConfig,
                                      int adNetworkConfigIndex, AdInfo adInfo, BannerSize bannerSize, String bidToken) {
        super(adNetworkInitialization, activity, logService, logSessionId, adNetworkConfig, adNetworkConfigIndex, adInfo, bannerSize);
        this.bidToken = bidToken;
    }

    @Override
    protected void loadAd(Activity activity, String logSessionId, AdNetworkAdLoader.SuccessListener successListener, AdNetworkAdLoader.ErrorListener errorListener) {
        // The same per-size credentials as the bid, so the banner loads for the unit that bid.
        Map<String, String> credentials = AdNetworkConfigExt.getCredentialsBySize(getAdNetworkConfig(), getBannerSize());
        final MBBannerView bannerView = new MBBannerView(activity);
        // Both ids come from the size-matched credentials map, so a banner of another size would
        // use another unit.
        bannerView.init(credentials.get("placementId"), credentials.get("adUnitId"));
        // Set before loadFromBid, so the load result cannot arrive with no listener attached.
        bannerView.setBannerAdListener(new BannerAdListener() {
            // Stays null until the banner loads, so earlier events are dropped.
            private MintegralBannerDisplayable displayable;

            @Override
            public void onLoadSuccessed(MBridgeIds mBridgeIds) {
                displayable = new MintegralBannerDisplayable(getLogService(), getLogSessionId(),
                    getAdNetworkConfig(), getAdNetworkConfigIndex(), getAdInfo().getAdFormat(), bannerView);
                // The same view goes to the displayable, which also releases it on destroy.
                emitSuccess(successListener, displayable, getAdInfo());
            }

            @Override
            public void onLoadFailed(MBridgeIds mBridgeIds, String s) {
                // Only the SDK's message string is forwarded; the ids are dropped.
                emitError(errorListener, s);
            }

            @Override
            public void onLogImpression(MBridgeIds mBridgeIds) {
                if (displayable != null) {
                    displayable.emitDisplayed();
                }
            }

            @Override
            public void onClick(MBridgeIds mBridgeIds) {
                if (displayable != null) {
                    displayable.emitClicked();
                }
            }
        });
        // Starts the load; results come back only through the listener above.
        bannerView.loadFromBid(bidToken);
    }
}
