// Stand-in for AppMetrica's configuration (API key, logs).
package io.appmetrica.analytics;

public class AppMetricaConfig {
    final String apiKey;
    boolean logs;

    private AppMetricaConfig(String apiKey) { this.apiKey = apiKey; }

    public static Builder newConfigBuilder(String apiKey) { return new Builder(apiKey); }

    public static class Builder {
        private final AppMetricaConfig config;

        Builder(String apiKey) { config = new AppMetricaConfig(apiKey); }

        /**
         * Nothing here reads this flag; in AppMetrica it turns on the library's own logging.
         */
        public Builder withLogs() { config.logs = true; return this; }
        public AppMetricaConfig build() { return config; }
    }
}
