// Stand-in for AppLovin MAX (the ads service can't be had here): one ad of an ad unit as the
// MAX stand-ins serve it. A load always fills; a show reports display, revenue (none: no
// auction runs), the reward of a rewarded ad and hide, on the main thread as MAX does. Showing
// an ad that is not loaded, or over a finishing activity, fails to display.
package com.applovin.mediation.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;

class StubAd implements MaxAd {
    private final MaxAdFormat format;
    private final String adUnitId;
    private String placement;
    MaxAdListener listener;
    MaxAdRevenueListener revenueListener;
    volatile boolean loaded;

    StubAd(MaxAdFormat format, String adUnitId) {
        this.format = format;
        this.adUnitId = adUnitId;
    }

    void load() {
        post(() -> {
            loaded = true;
            listener.onAdLoaded(this);
        });
    }

    void show(String placement, Activity activity) {
        post(() -> {
            if (!loaded || activity.isFinishing()) {
                listener.onAdDisplayFailed(this, new MaxError() {
                    @Override public int getCode() { return -1; }
                    @Override public String getMessage() { return loaded ? "activity is finishing" : "ad not ready"; }
                });
                return;
            }
            loaded = false;
            this.placement = placement;
            listener.onAdDisplayed(this);
            paid();
            if (listener instanceof MaxRewardedAdListener)
                ((MaxRewardedAdListener) listener).onUserRewarded(this, new MaxReward() {});
            listener.onAdHidden(this);
        });
    }

    void paid() {
        if (revenueListener != null)
            revenueListener.onAdRevenuePaid(this);
    }

    static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    @Override public MaxAdFormat getFormat() { return format; }
    @Override public String getAdUnitId() { return adUnitId; }
    @Override public String getNetworkName() { return "AppLovin"; }
    @Override public String getPlacement() { return placement; }
    @Override public double getRevenue() { return 0.0; }
}
