// Stand-in for the Pangle ads SDK (com.bytedance.sdk.openadsdk.api): a loaded full-screen ad with no reported price, played through at once when shown; an
// empty slot id fails the load.
package com.bytedance.sdk.openadsdk.api.interstitial;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PAGInterstitialAd {
    private PAGInterstitialAdInteractionListener listener;

    public static void loadAd(String slotId, PAGInterstitialRequest request, PAGInterstitialAdLoadListener listener) {
        if (slotId.isEmpty()) {
            listener.onError(40006, "slot id is empty");
        } else {
            listener.onAdLoaded(new PAGInterstitialAd());
        }
    }

    public Map<String, Object> getMediaExtraInfo() {
        return new HashMap<>();
    }

    public void setAdInteractionListener(PAGInterstitialAdInteractionListener listener) {
        this.listener = listener;
    }

    public void show(Activity activity) {
        if (listener != null) {
            listener.onAdShowed();
            listener.onAdDismissed();
        }
    }
}
