// Stand-in for the Pangle ads SDK (com.bytedance.sdk.openadsdk.api): a loaded full-screen ad with no reported price, played through at once when shown; an
// empty slot id fails the load.
package com.bytedance.sdk.openadsdk.api.reward;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PAGRewardedAd {
    private PAGRewardedAdInteractionListener listener;

    public static void loadAd(String slotId, PAGRewardedRequest request, PAGRewardedAdLoadListener listener) {
        if (slotId.isEmpty()) {
            listener.onError(40006, "slot id is empty");
        } else {
            listener.onAdLoaded(new PAGRewardedAd());
        }
    }

    public Map<String, Object> getMediaExtraInfo() {
        return new HashMap<>();
    }

    public void setAdInteractionListener(PAGRewardedAdInteractionListener listener) {
        this.listener = listener;
    }

    public void show(Activity activity) {
        if (listener != null) {
            listener.onAdShowed();
            listener.onUserEarnedReward();
            listener.onAdDismissed();
        }
    }
}
