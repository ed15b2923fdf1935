// Stand-in for AppLovin MAX's MaxRewardedAd (the ads service can't be had here): see StubAd.
package com.applovin.mediation.ads;

import android.app.Activity;

import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxRewardedAdListener;

public class MaxRewardedAd {
    private final StubAd ad;

    private MaxRewardedAd(String adUnitId) {
        ad = new StubAd(MaxAdFormat.REWARDED, adUnitId);
    }

    /**
     * Each call here makes a new ad, whereas MAX's getInstance returns one shared instance per ad
     * unit id.
     */
    public static MaxRewardedAd getInstance(String adUnitId) {
        return new MaxRewardedAd(adUnitId);
    }

    public void setListener(MaxRewardedAdListener listener) { ad.listener = listener; }
    public void setRevenueListener(MaxAdRevenueListener listener) { ad.revenueListener = listener; }
    public void loadAd() { ad.load(); }
    public boolean isReady() { return ad.loaded; }
    public void showAd(Activity activity) { ad.show(null, activity); }
    public void showAd(String placement, Activity activity) { ad.show(placement, activity); }
}
