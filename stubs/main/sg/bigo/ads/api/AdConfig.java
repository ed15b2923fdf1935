// Stand-in for the Bigo ads SDK (sg.bigo.ads.api): the set-up's settings, the app id.
package sg.bigo.ads.api;

public class AdConfig {
    private final String appId;

    private AdConfig(String appId) {
        this.appId = appId;
    }

    public static class Builder {
        private String appId;

        public Builder setAppId(String appId) {
            this.appId = appId;
            return this;
        }

        public AdConfig build() {
            return new AdConfig(appId);
        }
    }
}
