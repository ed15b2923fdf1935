/*
 * Loads and shows a SolriviaConnect rewarded ad for a mediation rewarded-video slot. loadAd reads
 * an optional "zone" string, creates the Rewarded object once and reports the load outcome. showAd
 * plays it and forwards each display event, including the separate reward grant. isAdAvailable
 * reports readiness. Load must come before show; otherwise showAd fails with code 1.
 */
package com.ironsource.adapters.custom.connect;

import android.app.Activity;

import com.solrivia.ads.LoadListener;
import com.solrivia.ads.LoadParams;
import com.solrivia.ads.Rewarded;
import com.solrivia.ads.RewardedDisplayListener;
import com.ironsource.mediationsdk.adunit.adapter.BaseRewardedVideo;
import com.ironsource.mediationsdk.adunit.adapter.listener.RewardedVideoAdListener;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdData;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdapterErrorType;
import com.ironsource.mediationsdk.model.NetworkSettings;

import java.util.Map;

public class ConnectCustomRewardedVideo extends BaseRewardedVideo<ConnectCustomAdapter> {

    /**
     * Created by the first loadAd and never cleared here, so every later load and show goes
     * through the same instance.
     */
    private Rewarded rewarded = null;

    public ConnectCustomRewardedVideo(NetworkSettings settings) {
        super(settings);
    }

    @Override
    public void loadAd(AdData adData, Activity activity, RewardedVideoAdListener rewardedVideoAdListener) {
        String zoneId = null;
        Map<String, Object> cfg = adData.getConfiguration();
        if (cfg != null) {
            Object obj = cfg.get("zone");
            if (obj instanceof String) {
                // Without a String "zone" the id stays null and goes to the builder unchanged.
                zoneId = (String) obj;
            }
        }

        if (this.rewarded == null) {
            this.rewarded = new Rewarded(activity);
        }

        LoadParams params = new LoadParams.Builder()
                .zone(zoneId)
                .build();

        this.rewarded.load(params, new LoadListener() {
            @Override
            public void onLoadSuccess(String s) {
                rewardedVideoAdListener.onAdLoadSuccess();
            }

            @Override
            public void onLoadError(String s) {
                // All load errors are reported as no fill with code 1, whatever the SDK's reason.
                rewardedVideoAdListener.onAdLoadFailed(AdapterErrorType.ADAPTER_ERROR_TYPE_NO_FILL, 1, s);
            }
        });
    }

    @Override
    public void showAd(AdData adData, RewardedVideoAdListener rewardedVideoAdListener) {
        if (this.rewarded == null) {
            // Code 1 is used only for a show before any load; SDK display failures use code 2.
            rewardedVideoAdListener.onAdShowFailed(1, "need call load before show");
            return ;
        }
        this.rewarded.show(new RewardedDisplayListener() {
            @Override
            public void onRewarded(String s) {
                // The reward arrives as its own event, separate from close, so the mediation layer
                // can grant it however the ad ends.
                rewardedVideoAdListener.onAdRewarded();
            }

            @Override
            public void onDisplayed(String s) {
                rewardedVideoAdListener.onAdOpened();
                // A single display event reports opened and then show success.
                rewardedVideoAdListener.onAdShowSuccess();
            }

            @Override
            public void onFailed(String s) {
                rewardedVideoAdListener.onAdShowFailed(2, s);
            }

            @Override
            public void onClicked(String s) {
                rewardedVideoAdListener.onAdClicked();
            }

            @Override
            public void onClosed(String s) {
                rewardedVideoAdListener.onAdClosed();
            }
        });
    }

    @Override
    public boolean isAdAvailable(AdData adData) {
        return this.rewarded != null && this.rewarded.isLoaded();
    }
}
