// Stand-in for the ads SDK's bundled Prebid Mobile fork (com.solrivia.org.prebid.mobile), which bids on the
// exchange's server: an interstitial that plays through at once when shown.
package com.solrivia.org.prebid.mobile.api.rendering;

import android.content.Context;

import com.solrivia.org.prebid.mobile.api.data.AdUnitFormat;
import com.solrivia.org.prebid.mobile.api.rendering.listeners.InterstitialAdUnitListener;

import java.util.EnumSet;

public class InterstitialAdUnit extends BaseInterstitialAdUnit {
    private InterstitialAdUnitListener listener;

    public InterstitialAdUnit(Context context, String configId, EnumSet<AdUnitFormat> formats) {
    }

    public void setInterstitialAdUnitListener(InterstitialAdUnitListener listener) {
        this.listener = listener;
    }

    @Override
    void onLoaded() {
        listener.onAdLoaded(this);
    }

    public void show() {
        listener.onAdDisplayed(this);
        listener.onAdClosed(this);
    }
}
