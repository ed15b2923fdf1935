// Stand-in for the ads SDK's mediation core (com.solrivia.ads.mediation): one network's entry of
// the server config.
package com.solrivia.ads.mediation;

import java.util.Map;

public class AdNetworkConfig {
    private final String name;
    private final Map<String, String> credentials;
    private final Double ecpm;

    public AdNetworkConfig(String name, Map<String, String> credentials, Double ecpm) {
        this.name = name;
        this.credentials = credentials;
        this.ecpm = ecpm;
    }

    public String getName() {
        return name;
    }

    public Map<String, String> getCredentials() {
        return credentials;
    }

    public Double getEcpm() {
        return ecpm;
    }
}
