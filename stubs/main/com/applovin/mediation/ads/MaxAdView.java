// Stand-in for AppLovin MAX's MaxAdView (the ads service can't be had here): an empty banner
// view on the SDK's context; a load reports the load and its revenue.
package com.applovin.mediation.ads;

import android.widget.FrameLayout;

import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.sdk.AppLovinSdk;

public class MaxAdView extends FrameLayout {
    private final StubAd ad;

    public MaxAdView(String adUnitId) {
        super(AppLovinSdk.context());
        ad = new StubAd(MaxAdFormat.BANNER, adUnitId);
    }

    public void setListener(MaxAdViewAdListener listener) { ad.listener = listener; }
    public void setRevenueListener(MaxAdRevenueListener listener) { ad.revenueListener = listener; }
    // The stand-in's banner takes no extra parameters and does not refresh itself.
    public void setExtraParameter(String key, String value) { }
    public void startAutoRefresh() { }
    public void stopAutoRefresh() { }

    public void loadAd() {
        StubAd.post(() -> {
            ad.loaded = true;
            ad.listener.onAdLoaded(ad);
            ad.paid();
        });
    }
}
