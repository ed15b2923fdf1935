/*
 * Loads a SolriviaConnect banner into a mediation banner slot and relays its events. loadAd reads
 * an optional "zone" string, picks a size, creates the BannerView once, requests an ad and
 * attaches the display listener. destroyAd releases the view and clears the field, so the next
 * loadAd builds a new view, and only then can a different size take effect.
 */
package com.ironsource.adapters.custom.connect;

import android.app.Activity;
import android.widget.FrameLayout;

import com.solrivia.ads.BannerSize;
import com.solrivia.ads.BannerView;
import com.solrivia.ads.DisplayListener;
import com.solrivia.ads.LoadListener;
import com.solrivia.ads.LoadParams;
import com.ironsource.mediationsdk.ISBannerSize;
import com.ironsource.mediationsdk.adunit.adapter.BaseBanner;
import com.ironsource.mediationsdk.adunit.adapter.listener.BannerAdListener;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdData;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdapterErrorType;
import com.ironsource.mediationsdk.model.NetworkSettings;

import java.util.Map;

public class ConnectCustomBanner extends BaseBanner<ConnectCustomAdapter> {

    /**
     * Null until the first loadAd and again after destroyAd. Any loadAd in between reuses this
     * view.
     */
    private BannerView bannerView = null;

    public ConnectCustomBanner(NetworkSettings settings) {
        super(settings);
    }

    @Override
    public void loadAd(AdData adData, Activity activity, ISBannerSize isBannerSize, BannerAdListener bannerAdListener) {
        // Stays null when there is no configuration or no String "zone"; null is passed to the
        // builder as is.
        String zondId = null;
        Map<String, Object> cfg = adData.getConfiguration();
        if (cfg != null) {
            Object obj = cfg.get("zone");
            if (obj instanceof String) {
                zondId = (String) obj;
            }
        }

        BannerSize bannerSize = BannerSize.BANNER_320x50;
        // Only RECTANGLE gets 300x250. Every other size, including null, falls back to 320x50.
        if (isBannerSize == ISBannerSize.RECTANGLE) {
            bannerSize = BannerSize.BANNER_300x250;
        }

        // Once created, the view keeps its first size. A later load asking for RECTANGLE still
        // uses the old size until destroyAd runs.
        if (this.bannerView == null) {
            this.bannerView = new BannerView(activity, bannerSize);
        }
        LoadParams params = new LoadParams.Builder()
                .zone(zondId)
                .build();
        this.bannerView.load(params, new LoadListener() {
            @Override
            public void onLoadSuccess(String s) {
                // -1 and -2 are Android's MATCH_PARENT and WRAP_CONTENT, so the banner fills the
                // width and wraps its height.
                bannerAdListener.onAdLoadSuccess(bannerView, new FrameLayout.LayoutParams(-1, -2));
            }

            @Override
            public void onLoadError(String s) {
                // Every load error, whatever its cause, is reported as no fill with code 1 and the
                // SDK's message.
                bannerAdListener.onAdLoadFailed(AdapterErrorType.ADAPTER_ERROR_TYPE_NO_FILL, 1, s);
            }
        });

        bannerView.setDisplayListener(new DisplayListener() {
            @Override
            public void onDisplayed(String s) {
                bannerAdListener.onAdOpened();
                // One SDK display event produces two mediation callbacks, opened and then screen
                // presented.
                bannerAdListener.onAdScreenPresented();
            }

            @Override
            public void onFailed(String s) {
            }

            @Override
            public void onClicked(String s) {
                bannerAdListener.onAdClicked();
            }

            @Override
            public void onClosed(String s) {
                bannerAdListener.onAdScreenDismissed();
            }
        });
    }

    @Override
    public void destroyAd(AdData data) {
        if (this.bannerView != null) {
            this.bannerView.destroy();
            this.bannerView = null;
        }
    }
}
