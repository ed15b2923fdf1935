// Stand-in for the ads SDK's mediation core (com.solrivia.ads.mediation): the request for the
// server config and, in place of the server's answer, plain data: per format, the networks that
// the SDK has loaders for, each with the credentials its initialization and loaders read and its
// eCPM.
package com.solrivia.ads.mediation;

import com.solrivia.ads.base.SdkPlugin;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MediationSdkConfig {
    public final String key;
    public final String platform;
    public final SdkPlugin plugin;
    public final String sdkVersion;
    public final String packageName;
    public final String adId;
    public final String installedProviders;
    public final String advertisingInfo;
    /**
     * The constructor's arguments never change this map, so each config carries the same networks
     * and eCPMs whatever key, ad id or plugin was asked for, unlike a server's answer; Map.of also
     * makes it unmodifiable.
     */
    public final Map<AdFormat, List<AdNetworkConfig>> adNetworks = Map.of(
            AdFormat.REWARDED, List.of(
                    network("applovin", 9.0, "SDKKey", "applovin-sdk-key"),
                    network("bigo", 6.0, "AppId", "bigo-app", "SlotId", "bigo-rewarded"),
                    network("google", 12.0, "placementId", "google-rewarded"),
                    network("pangle", 10.0, "App ID", "pangle-app", "Slot ID", "pangle-rewarded"),
                    network("solrivia", 8.0),
                    network("startapp", 5.0, "appId", "startapp-app")),
            AdFormat.INTERSTITIAL, List.of(
                    network("applovin", 6.0, "SDKKey", "applovin-sdk-key"),
                    network("bigo", 3.0, "AppId", "bigo-app", "SlotId", "bigo-interstitial"),
                    network("mintegral", 4.0, "appId", "mintegral-app", "appKey", "mintegral-key",
                            "placementId", "mintegral-interstitial", "adUnitId", "mintegral-interstitial-unit"),
                    network("pangle", 7.0, "App ID", "pangle-app", "Slot ID", "pangle-interstitial"),
                    network("solrivia", 5.0),
                    network("startapp", 2.0, "appId", "startapp-app")),
            AdFormat.BANNER, List.of(
                    network("applovin", 1.2, "SDKKey", "applovin-sdk-key"),
                    network("bigo", 0.6, "AppId", "bigo-app", "SlotId", "bigo-banner"),
                    network("mintegral", 0.8, "appId", "mintegral-app", "appKey", "mintegral-key",
                            "placementId", "mintegral-banner", "adUnitId", "mintegral-banner-unit"),
                    network("pangle", 1.0, "App ID", "pangle-app", "Slot ID", "pangle-banner"),
                    network("solrivia", 1.5),
                    network("startapp", 0.3, "appId", "startapp-app")));

    public MediationSdkConfig(String key, String platform, SdkPlugin plugin, String sdkVersion, String packageName,
                              String adId, String installedProviders, String advertisingInfo) {
        this.key = key;
        this.platform = platform;
        this.plugin = plugin;
        this.sdkVersion = sdkVersion;
        this.packageName = packageName;
        this.adId = adId;
        this.installedProviders = installedProviders;
        this.advertisingInfo = advertisingInfo;
    }

    private static AdNetworkConfig network(String name, double ecpm, String... credentials) {
        Map<String, String> map = new HashMap<>();
        for (int i = 0; i < credentials.length; i += 2) {
            map.put(credentials[i], credentials[i + 1]);
        }
        return new AdNetworkConfig(name, map, ecpm);
    }
}
