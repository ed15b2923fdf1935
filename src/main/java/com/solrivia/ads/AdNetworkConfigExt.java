package com.solrivia.ads;

import com.solrivia.ads.mediation.AdNetworkConfig;

import java.util.HashMap;
import java.util.Map;

/**
 * Readings of an AdNetworkConfig that depend on the ad requested.
 */
public final class AdNetworkConfigExt {
    private AdNetworkConfigExt() {
    }

    /**
     * The credentials for one banner size: a value under "key_WIDTHxHEIGHT", e.g.
     * "placementId_300x250", replaces the one under "key".
     */
    public static Map<String, String> getCredentialsBySize(AdNetworkConfig config, BannerSize bannerSize) {
        String suffix = "_" + bannerSize.width + "x" + bannerSize.height;
        Map<String, String> credentials = new HashMap<>(config.getCredentials());
        for (Map.Entry<String, String> entry : config.getCredentials().entrySet()) {
            if (entry.getKey().endsWith(suffix)) {
                credentials.put(entry.getKey().substring(0, entry.getKey().length() - suffix.length()), entry.getValue());
            }
        }
        return credentials;
    }

    /**
     * The lowest bid taken: the configured eCPM, or 0.
     */
    public static Double getBidFloor(AdNetworkConfig config) {
        return BaseAdNetworkFormatFactory.getDefaultPrice(config.getEcpm());
    }
}
