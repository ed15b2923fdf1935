// Stand-in for the AppLovin SDK (the ads service can't be had here): one instance per
// application for MAX, initialize completes on the main thread with the device's country; one
// instance per sdk key for the classic ad API.
package com.applovin.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class AppLovinSdk {
    public interface SdkInitializationListener {
        void onSdkInitialized(AppLovinSdkConfiguration config);
    }

    private static AppLovinSdk instance;
    private static final Map<String, AppLovinSdk> instances = new HashMap<>();
    private final Context context;
    private final AppLovinSdkSettings settings = new AppLovinSdkSettings();
    private final AppLovinAdService adService;
    private volatile boolean initialized;

    private AppLovinSdk(Context context, String sdkKey) {
        this.context = context;
        this.adService = new AppLovinAdService(sdkKey);
    }

    public static synchronized AppLovinSdk getInstance(Context context) {
        if (instance == null || instance.context != context.getApplicationContext())
            instance = new AppLovinSdk(context.getApplicationContext(), "");
        return instance;
    }

    public static synchronized AppLovinSdk getInstance(String sdkKey, AppLovinSdkSettings settings, Context context) {
        return instances.computeIfAbsent(sdkKey, key -> new AppLovinSdk(context, key));
    }

    /** The context that views of the SDK are made on. */
    public static Context context() {
        return instance.context;
    }

    public AppLovinSdkSettings getSettings() { return settings; }

    public AppLovinAdService getAdService() {
        return adService;
    }

    public boolean isInitialized() { return initialized; }

    public void initialize(AppLovinSdkInitializationConfiguration config, SdkInitializationListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            initialized = true;
            listener.onSdkInitialized(new AppLovinSdkConfiguration(context.getResources().getConfiguration().getLocales().get(0).getCountry()));
        });
    }

    // The stand-in has no mediation debugger to show.
    public void showMediationDebugger() { }
}
