/*
 * Loads a Mintegral interstitial by placement id and ad unit id, and passes the SDK's listener
 * events on to a MintegralInterstitialDisplayable. loadAd creates the handler from the given
 * activity and credentials, attaches an anonymous listener, and then calls load(). When resources
 * finish loading, the listener wraps the same handler in a displayable and reports it with the
 * loader's AdInfo. Load failures go to the error listener with the SDK's message. Later show,
 * close, show-fail and click events are sent to that displayable, so one listener object links the
 * load step to the display lifecycle.
 */
package com.solrivia.ads.adnetwork.mintegral.interstitial;

import android.app.Activity;

import com.solrivia.ads.AdInfo;
import com.solrivia.ads.AdNetworkAdLoader;
import com.solrivia.ads.AdNetworkInitialization;
import com.solrivia.ads.BaseAdNetworkAdLoader;
import com.solrivia.ads.mediation.AdNetworkConfig;
import com.solrivia.ads.mediation.LogService;
import com.mbridge.msdk.newinterstitial.out.MBNewInterstitialHandler;
import com.mbridge.msdk.newinterstitial.out.NewInterstitialListener;
import com.mbridge.msdk.out.MBridgeIds;
import com.mbridge.msdk.out.RewardInfo;

/**
 * AdLoader used to load Mintegral Interstitial Ads.
 */
public class MintegralInterstitialAdLoader extends BaseAdNetworkAdLoader {

    public MintegralInterstitialAdLoader(
        AdNetworkInitialization adNetworkInitialization,
        Activity activity,
        LogService logService,
        String logSessionId,
        AdNetworkConfig adNetworkConfig,
        int adNetworkConfigIndex,
        AdInfo adInfo
    ) {
        super(adNetworkInitialization, activity, logService, logSessionId, adNetworkConfig, adNetworkConfigIndex, adInfo);
    }

    @Override
    protected void loadAd(Activity activity, String logSessionId, AdNetworkAdLoader.SuccessListener successListener, AdNetworkAdLoader.ErrorListener errorListener) {
        AdNetworkConfig adNetworkConfig = getAdNetworkConfig();
        // The handler is final so the anonymous listener can capture it; the displayable receives
        // this same handler instance.
        final MBNewInterstitialHandler interstitialVideo = new MBNewInterstitialHandler(activity,
            (String) adNetworkConfig.getCredentials().get("placementId"), (String) adNetworkConfig.getCredentials().get("adUnitId"));
        interstitialVideo.setInterstitialVideoListener(new NewInterstitialListener() {

            // Stays null until resources load, so display events that arrive earlier are dropped
            // by the null checks below.
            private MintegralInterstitialDisplayable displayable;

            @Override
            public void onResourceLoadSuccess(MBridgeIds mBridgeIds) {
                // The field is set before success is emitted, so display events that come after
                // can reach this displayable.
                displayable = new MintegralInterstitialDisplayable(getLogService(), getLogSessionId(),
                    getAdNetworkConfig(), getAdNetworkConfigIndex(), getAdInfo().getAdFormat(), interstitialVideo);
                emitSuccess(successListener, displayable, getAdInfo());
            }

            @Override
            public void onResourceLoadFail(MBridgeIds mBridgeIds, String s) {
                // The SDK's error text is passed on as the failure message.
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
                if (displayable != null) {
                    // The SDK's text is passed on as the reason the display failed.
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
        // The listener is registered before load() starts the request, so load results reach it.
        interstitialVideo.load();
    }
}
