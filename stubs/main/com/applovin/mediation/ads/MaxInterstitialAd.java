// Stand-in for AppLovin MAX's MaxInterstitialAd (the ads service can't be had here): see StubAd.
package com.applovin.mediation.ads;

import android.app.Activity;

import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;

public class MaxInterstitialAd {
    private final StubAd ad;

    public MaxInterstitialAd(String adUnitId) {
        ad = new StubAd(MaxAdFormat.INTERSTITIAL, adUnitId);
    }

    public void setListener(MaxAdListener listener) { ad.listener = listener; }
    public void setRevenueListener(MaxAdRevenueListener listener) { ad.revenueListener = listener; }
    /**
     * StubAd always fills, so onAdLoadFailed never comes here, unlike MAX.
     */
    public void loadAd() { ad.load(); }
    public boolean isReady() { return ad.loaded; }
    public void showAd(Activity activity) { ad.show(null, activity); }
}
