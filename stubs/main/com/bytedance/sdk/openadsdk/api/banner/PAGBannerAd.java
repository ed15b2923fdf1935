// Stand-in for the Pangle ads SDK (com.bytedance.sdk.openadsdk.api): a loaded banner with a plain view and no reported price; an empty slot id fails the load.
package com.bytedance.sdk.openadsdk.api.banner;

import android.app.ActivityThread;
import android.view.View;

import java.util.HashMap;
import java.util.Map;

public class PAGBannerAd {
    private View view;

    public static void loadAd(String slotId, PAGBannerRequest request, PAGBannerAdLoadListener listener) {
        if (slotId.isEmpty()) {
            listener.onError(40006, "slot id is empty");
        } else {
            listener.onAdLoaded(new PAGBannerAd());
        }
    }

    public Map<String, Object> getMediaExtraInfo() {
        return new HashMap<>();
    }

    public View getBannerView() {
        if (view == null) {
            view = new View(ActivityThread.currentApplication());
        }
        return view;
    }

    public void destroy() {
        view = null;
    }
}
