package com.solrivia.ads;

import android.app.Activity;

import com.solrivia.ads.mediation.AdNetworkConfig;
import com.solrivia.ads.mediation.LogService;

import java.lang.ref.WeakReference;
import java.util.function.Consumer;

/**
 * What ad and price loaders share: the network, its config, and the activity they load for, held
 * weakly so a pending load does not keep it alive.
 */
public abstract class BaseAdNetworkLoader {
    private final AdNetworkInitialization adNetworkInitialization;
    private final WeakReference<Activity> activityRef;
    private final LogService logService;
    private final String logSessionId;
    private final AdNetworkConfig adNetworkConfig;
    private final int adNetworkConfigIndex;

    protected BaseAdNetworkLoader(AdNetworkInitialization adNetworkInitialization, Activity activity,
                                  LogService logService, String logSessionId,
                                  AdNetworkConfig adNetworkConfig, int adNetworkConfigIndex) {
        this.adNetworkInitialization = adNetworkInitialization;
        this.activityRef = new WeakReference<>(activity);
        this.logService = logService;
        this.logSessionId = logSessionId;
        this.adNetworkConfig = adNetworkConfig;
        this.adNetworkConfigIndex = adNetworkConfigIndex;
    }

    public AdNetworkInitialization getAdNetworkInitialization() {
        return adNetworkInitialization;
    }

    /**
     * @return the activity, or null once it has been collected.
     */
    public Activity getActivity() {
        return activityRef.get();
    }

    public LogService getLogService() {
        return logService;
    }

    public String getLogSessionId() {
        return logSessionId;
    }

    public AdNetworkConfig getAdNetworkConfig() {
        return adNetworkConfig;
    }

    public int getAdNetworkConfigIndex() {
        return adNetworkConfigIndex;
    }

    public AdsContext getAdsContext() {
        return AdsContextHolder.getAdsContext();
    }

    /**
     * Initializes the network, then runs the request with the activity. A missing activity, a
     * failed setup or a missing network SDK goes to onError.
     */
    protected void initializeThen(Consumer<Activity> request, Consumer<String> onError) {
        Activity activity = getActivity();
        if (activity == null) {
            onError.accept("activity is null");
            return;
        }
        try {
            adNetworkInitialization.initialize(activity, adNetworkConfig,
                    () -> request.accept(activity), onError::accept);
        } catch (NoClassDefFoundError | ClassNotFoundException e) {
            onError.accept("network SDK is not installed");
        }
    }
}
