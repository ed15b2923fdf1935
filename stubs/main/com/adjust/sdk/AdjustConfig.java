// Stand-in for the Adjust SDK's configuration.
package com.adjust.sdk;

import android.content.Context;

public class AdjustConfig {
    public static final String ENVIRONMENT_PRODUCTION = "production";

    final String appToken, environment;
    String defaultTracker;
    OnAttributionChangedListener attributionListener;

    /**
     * This stub ignores the context, which the Adjust SDK keeps.
     */
    public AdjustConfig(Context context, String appToken, String environment) {
        this.appToken = appToken;
        this.environment = environment;
    }

    public void setOnAttributionChangedListener(OnAttributionChangedListener listener) { attributionListener = listener; }
    public void setDefaultTracker(String tracker) { defaultTracker = tracker; }
}
