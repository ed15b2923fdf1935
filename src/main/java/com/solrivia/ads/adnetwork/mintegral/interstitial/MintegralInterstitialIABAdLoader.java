/*
 * Loads a Mintegral interstitial from a bid token given at construction, and passes SDK events on
 * to a MintegralInterstitialIABDisplayable. loadAd builds a bidding handler from the placement and
 * ad unit credentials and attaches a listener. It then calls loadFromBid with the stored token.
 * When resources load, the listener wraps that same handler in the displayable and reports it with
 * the loader's AdInfo. Load failures carry the SDK's message to the error listener. Show, close,
 * show-fail and click events reach the displayable only after it exists.
 */
package com.solrivia.ads.adnetwork.mintegral.interstitial;

import android.app.Activity;

import com.solrivia.ads.AdInfo;
import com.solrivia.ads.AdNetworkAdLoader;
import com.solrivia.ads.AdNetworkInitialization;
import com.solrivia.ads.BaseAdNetworkAdLoader;
import com.solrivia.ads.mediation.AdNetworkConfig;
import com.solrivia.ads.mediation.LogService;
import com.mbridge.msdk.newinterstitial.out.MBBidNewInterstitialHandler;
import com.mbridge.msdk.newinterstitial.out.NewInterstitialListener;
import com.mbridge.msdk.out.MBridgeIds;
import com.mbridge.msdk.out.RewardInfo;

/**
 * AdLoader used to load Mintegral Interstitial Ads from a bid token.
 */
public class MintegralInterstitialIABAdLoader extends BaseAdNetworkAdLoader {

    /**
     * Token from an earlier bid response; loadFromBid uses it to choose which won ad to fetch.
     */
    private final String bidToken;

    /**
     * Only the bid token is kept here; all other arguments go to the base loader.
     */
    public MintegralInterstitialIABAdLoader(
        AdNetworkInitialization adNetworkInitialization,
        Activity activity,
        LogService logService,
        String logSessionId,
        AdNetworkConfig adNetworkConfig,
        int adNetworkConfigIndex,
        AdInfo adInfo,
        String bidToken
    ) {
        super(adNetworkInitialization, activity, logService, logSessionId, adNetworkConfig, adNetworkConfigIndex, adInfo);
        this.bidToken = bidToken;
    }

    @Override
    protected void loadAd(Activity activity, String logSessionId, AdNetworkAdLoader.SuccessListener successListener, AdNetworkAdLoader.ErrorListener errorListener) {
        AdNetworkConfig adNetworkConfig = getAdNetworkConfig();
        // The bidding handler type is needed because the ad is fetched by token and not by a plain
        // load; it is final so the listener can capture it.
        final MBBidNewInterstitialHandler interstitialVideo = new MBBidNewInterstitialHandler(activity,
            (String) adNetworkConfig.getCredentials().get("placementId"), (String) adNetworkConfig.getCredentials().get("adUnitId"));
        interstitialVideo.setInterstitialVideoListener(new NewInterstitialListener() {

            // Null until resources load, so earlier show, close or click events are ignored by the
            // checks below.
            private MintegralInterstitialIABDisplayable displayable;

            @Override
            public void onResourceLoadSuccess(MBridgeIds mBridgeIds) {
                // Assigned before success is emitted, so later display events find this
                // displayable.
                displayable = new MintegralInterstitialIABDisplayable(getLogService(), getLogSessionId(),
                    getAdNetworkConfig(), getAdNetworkConfigIndex(), getAdInfo().getAdFormat(), interstitialVideo);
                emitSuccess(successListener, displayable, getAdInfo());
            }

            @Override
            public void onResourceLoadFail(MBridgeIds mBridgeIds, String s) {
                // The SDK's error text becomes the failure message.
                emitError(errorListener, s);
            }

            @Override
            public void onAdShow(MBridgeIds mBridgeIds) {
                if (displayable != null) {
                    displayable.emitDisplayed();
                }
            }

            @Override
            public void onAdClose(MBridgeIds mBridgeIds, RewardInfo rewardInfo) {
                if (displayable != null) {
                    displayable.emitClosed();
                }
            }

            @Override
            public void onShowFail(MBridgeIds mBridgeIds, String s) {
                // The SDK's text is passed on as the display-failure reason.
                if (displayable != null) {
                    displayable.emitDisplayFailed(s);
                }
            }

            @Override
            public void onAdClicked(MBridgeIds mBridgeIds) {
                if (displayable != null) {
                    displayable.emitClicked();
                }
            }

            // Video completion, end card, campaign load and close-with-reward events are received
            // but not passed on.
            @Override
            public void onVideoComplete(MBridgeIds mBridgeIds) {

            }

            @Override
            public void onEndcardShow(MBridgeIds mBridgeIds) {

            }

            @Override
            public void onLoadCampaignSuccess(MBridgeIds mBridgeIds) {

            }

            @Override
            public void onAdCloseWithNIReward(MBridgeIds mBridgeIds, RewardInfo rewardInfo) {

            }
        });
        // Runs after the listener is set, so the result of loading this token reaches it.
        interstitialVideo.loadFromBid(bidToken);
    }
}
