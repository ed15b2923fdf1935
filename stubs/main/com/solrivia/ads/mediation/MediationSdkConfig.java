// Stand-in for the ads SDK's mediation core (com.solrivia.ads.mediation): the request for the
// server config.
package com.solrivia.ads.mediation;

import com.solrivia.ads.base.SdkPlugin;

public class MediationSdkConfig {
    public final String key;
    public final String platform;
    public final SdkPlugin plugin;
    public final String sdkVersion;
    public final String packageName;
    public final String adId;
    public final String installedProviders;
    public final String advertisingInfo;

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
}
