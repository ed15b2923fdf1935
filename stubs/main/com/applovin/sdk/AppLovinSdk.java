// Stand-in for the AppLovin SDK (classic ad API): one SDK instance per sdk key.
package com.applovin.sdk;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class AppLovinSdk {
    private static final Map<String, AppLovinSdk> instances = new HashMap<>();
    private final AppLovinAdService adService;

    private AppLovinSdk(String sdkKey) {
        this.adService = new AppLovinAdService(sdkKey);
    }

    public static synchronized AppLovinSdk getInstance(String sdkKey, AppLovinSdkSettings settings, Context context) {
        return instances.computeIfAbsent(sdkKey, AppLovinSdk::new);
    }

    public AppLovinAdService getAdService() {
        return adService;
    }
}
