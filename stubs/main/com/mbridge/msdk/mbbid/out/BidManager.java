// Stand-in for the Mintegral ads SDK (com.mbridge.msdk): bids at once with a new token; a missing unit id fails the bid.
package com.mbridge.msdk.mbbid.out;

import java.util.UUID;

public class BidManager {
    private final BannerBidRequestParams params;
    private BidListennning listener;

    public BidManager(BannerBidRequestParams params) {
        this.params = params;
    }

    public void setBidListener(BidListennning listener) {
        this.listener = listener;
    }

    public void bid() {
        if (params.unitId == null) {
            listener.onFailed("unit id is missing");
        } else {
            listener.onSuccessed(new BidResponsed(UUID.randomUUID().toString()));
        }
    }
}
