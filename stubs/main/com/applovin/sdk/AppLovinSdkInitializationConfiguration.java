// Stand-in for the AppLovin SDK's initialisation configuration (SDK key, mediation provider, test devices).
package com.applovin.sdk;

import java.util.List;

public class AppLovinSdkInitializationConfiguration {
    /**
     * The stub AppLovinSdk never reads these fields, because its initialize ignores the
     * configuration the real SDK starts with.
     */
    final String sdkKey;
    String mediationProvider;
    List<String> testDeviceAdvertisingIds;

    private AppLovinSdkInitializationConfiguration(String sdkKey) { this.sdkKey = sdkKey; }

    public static Builder builder(String sdkKey) { return new Builder(sdkKey); }

    public static class Builder {
        private final AppLovinSdkInitializationConfiguration config;

        Builder(String sdkKey) { config = new AppLovinSdkInitializationConfiguration(sdkKey); }

        public Builder setMediationProvider(String provider) { config.mediationProvider = provider; return this; }
        public Builder setTestDeviceAdvertisingIds(List<String> ids) { config.testDeviceAdvertisingIds = ids; return this; }
        public AppLovinSdkInitializationConfiguration build() { return config; }
    }
}
