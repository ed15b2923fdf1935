// Stand-in for the ads SDK's bundled Prebid Mobile fork (com.solrivia.org.prebid.mobile), which bids on the
// exchange's server: a bid: its price and loss URL (none here).
package com.solrivia.org.prebid.mobile.rendering.bidding.data.bid;

public class Bid {
    private final double price;

    public Bid(double price) {
        this.price = price;
    }

    public double getPrice() {
        return price;
    }

    public String getLurl() {
        return null;
    }
}
