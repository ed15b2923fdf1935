// Stand-in for the ads SDK's bundled Prebid Mobile fork (com.solrivia.org.prebid.mobile), which bids on the
// exchange's server: the auction's answer.
package com.solrivia.org.prebid.mobile.rendering.bidding.data.bid;

public class BidResponse {
    private final Bid winningBid;

    public BidResponse(Bid winningBid) {
        this.winningBid = winningBid;
    }

    public Bid getWinningBid() {
        return winningBid;
    }

    /**
     * The stand-in's auction: the one bid clears at the floor.
     */
    public static BidResponse atFloor(Double bidFloor) {
        return new BidResponse(new Bid(bidFloor != null ? bidFloor : 0));
    }
}
