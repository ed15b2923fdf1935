// Stand-in for the AppLovin SDK (the ads service can't be had here): one instance per
// application; initialize completes on the main thread with the device's country.
package com.applovin.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class AppLovinSdk {
    public interface SdkInitializationListener {
        void onSdkInitialized(AppLovinSdkConfiguration config);
    }

    private static AppLovinSdk instance;
    private final Context context;
    private final AppLovinSdkSettings settings = new AppLovinSdkSettings();
    private volatile boolean initialized;

    private AppLovinSdk(Context context) {
        this.context = context;
    }

    public static synchronized AppLovinSdk getInstance(Context context) {
        if (instance == null || instance.context != context.getApplicationContext())
            instance = new AppLovinSdk(context.getApplicationContext());
        return instance;
    }

    /** The context that views of the SDK are made on. */
    public static Context context() {
        return instance.context;
    }

    public AppLovinSdkSettings getSettings() { return settings; }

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
