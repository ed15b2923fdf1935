// Stand-in for the ads SDK's bundled Prebid Mobile fork (com.solrivia.org.prebid.mobile), which bids on the
// exchange's server: a plain banner view that wins its auction at the floor and reports display when put on screen.
package com.solrivia.org.prebid.mobile.api.rendering;

import android.content.Context;
import android.widget.FrameLayout;

import com.solrivia.org.prebid.mobile.AdSize;
import com.solrivia.org.prebid.mobile.api.rendering.listeners.BannerViewListener;
import com.solrivia.org.prebid.mobile.rendering.bidding.data.bid.BidResponse;

public class BannerView extends FrameLayout {
    private Double bidFloor;
    private BannerViewListener listener;
    private BidResponse bidResponse;

    public BannerView(Context context, String configId, AdSize adSize) {
        super(context);
    }

    public void setImpTagId(String impTagId) {
    }

    public void setBidFloor(Double bidFloor) {
        this.bidFloor = bidFloor;
    }

    public void setCountryAlpha3(String countryAlpha3) {
    }

    public void setIp(String ip) {
    }

    public void setAutoRefreshDelay(int seconds) {
    }

    public void setBannerListener(BannerViewListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        bidResponse = BidResponse.atFloor(bidFloor);
        listener.onAdLoaded(this);
    }

    public BidResponse getBidResponse() {
        return bidResponse;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (listener != null && bidResponse != null) {
            listener.onAdDisplayed(this);
        }
    }

    public void destroy() {
        bidResponse = null;
        removeAllViews();
    }
}
