// Stand-in for the ads SDK's bundled Prebid Mobile fork (com.solrivia.org.prebid.mobile), which bids on the
// exchange's server: a full-screen ad unit that wins its auction at the floor.
package com.solrivia.org.prebid.mobile.api.rendering;

import com.solrivia.org.prebid.mobile.rendering.bidding.data.bid.BidResponse;

public abstract class BaseInterstitialAdUnit {
    private Double bidFloor;
    BidResponse bidResponse;

    public void setImpTagId(String impTagId) {
    }

    public void setBidFloor(Double bidFloor) {
        this.bidFloor = bidFloor;
    }

    public void setCountryAlpha3(String countryAlpha3) {
    }

    public void setIp(String ip) {
    }

    public void loadAd() {
        bidResponse = BidResponse.atFloor(bidFloor);
        onLoaded();
    }

    public BidResponse getBidResponse() {
        return bidResponse;
    }

    public void destroy() {
    }

    abstract void onLoaded();
}
