// Stand-in for the Mintegral ads SDK (com.mbridge.msdk): a bid: its token, and no price.
package com.mbridge.msdk.mbbid.out;

public class BidResponsed {
    private final String bidToken;

    BidResponsed(String bidToken) {
        this.bidToken = bidToken;
    }

    public String getPrice() {
        return null;
    }

    public String getBidToken() {
        return bidToken;
    }
}
