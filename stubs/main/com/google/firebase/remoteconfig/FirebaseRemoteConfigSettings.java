// Stand-in for Firebase Remote Config's settings (fetch interval and timeout; kept, the
// stand-in's fetch reads at once).
package com.google.firebase.remoteconfig;

public class FirebaseRemoteConfigSettings {
    long minimumFetchIntervalInSeconds;
    long fetchTimeoutInSeconds;

    public static class Builder {
        private final FirebaseRemoteConfigSettings settings = new FirebaseRemoteConfigSettings();

        public Builder setMinimumFetchIntervalInSeconds(long seconds) { settings.minimumFetchIntervalInSeconds = seconds; return this; }
        public Builder setFetchTimeoutInSeconds(long seconds) { settings.fetchTimeoutInSeconds = seconds; return this; }
        public FirebaseRemoteConfigSettings build() { return settings; }
    }
}
