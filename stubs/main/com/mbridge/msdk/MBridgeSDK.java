// Stand-in for the Mintegral ads SDK (com.mbridge.msdk): set-up for an app id and key; a missing one fails it.
package com.mbridge.msdk;

import android.content.Context;

import com.mbridge.msdk.out.SDKInitStatusListener;

import java.util.HashMap;
import java.util.Map;

public class MBridgeSDK {
    private static final String APP_ID = "appId";
    private static final String APP_KEY = "appKey";

    public Map<String, String> getMBConfigurationMap(String appId, String appKey) {
        Map<String, String> map = new HashMap<>();
        map.put(APP_ID, appId);
        map.put(APP_KEY, appKey);
        return map;
    }

    public void init(Map<String, String> configuration, Context context, SDKInitStatusListener listener) {
        if (configuration.get(APP_ID) == null || configuration.get(APP_KEY) == null) {
            listener.onInitFail("app id or key is missing");
        } else {
            listener.onInitSuccess();
        }
    }
}
