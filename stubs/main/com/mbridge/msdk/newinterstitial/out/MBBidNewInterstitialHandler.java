// Stand-in for the Mintegral ads SDK (com.mbridge.msdk): an interstitial loaded from a bid token; a missing token fails the load.
package com.mbridge.msdk.newinterstitial.out;

import android.content.Context;

public class MBBidNewInterstitialHandler extends MBNewInterstitialHandler {
    public MBBidNewInterstitialHandler(Context context, String placementId, String unitId) {
        super(context, placementId, unitId);
    }

    public void loadFromBid(String bidToken) {
        if (bidToken == null) {
            listener.onResourceLoadFail(ids, "bid token is missing");
        } else {
            load();
        }
    }

    public boolean isBidReady() {
        return isReady();
    }

    public void showFromBid() {
        show();
    }
}
