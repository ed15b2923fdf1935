// Stand-in for the Mintegral ads SDK (com.mbridge.msdk): an interstitial that loads at once and plays through when shown; a missing unit id fails
// the load.
package com.mbridge.msdk.newinterstitial.out;

import android.content.Context;

import com.mbridge.msdk.out.MBridgeIds;
import com.mbridge.msdk.out.RewardInfo;

public class MBNewInterstitialHandler {
    final String unitId;
    final MBridgeIds ids;
    NewInterstitialListener listener;
    boolean ready;

    public MBNewInterstitialHandler(Context context, String placementId, String unitId) {
        this.unitId = unitId;
        this.ids = new MBridgeIds(placementId, unitId);
    }

    public void setInterstitialVideoListener(NewInterstitialListener listener) {
        this.listener = listener;
    }

    public void load() {
        ready = unitId != null;
        if (ready) {
            listener.onResourceLoadSuccess(ids);
        } else {
            listener.onResourceLoadFail(ids, "unit id is missing");
        }
    }

    public boolean isReady() {
        return ready;
    }

    public void show() {
        if (!ready) {
            listener.onShowFail(ids, "ad is not loaded");
            return;
        }
        ready = false;
        listener.onAdShow(ids);
        listener.onAdClose(ids, new RewardInfo());
    }
}
