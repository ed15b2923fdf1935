package com.solrivia.ads;

import com.solrivia.ads.base.SdkPlugin;

/**
 * Centralized data model: the sdk key and plugin set at initialization, test mode, the privacy
 * consents and the user's country and ip sent with bid requests.
 */
public class AdsContext {
    private volatile String sdkKey;
    private volatile SdkPlugin sdkPlugin;
    private volatile boolean testMode;
    private volatile boolean gdprConsent;
    private volatile boolean ccpaConsent;
    private volatile boolean coppaConsent;
    // Not known on the device, so bid requests go without them.
    private String countryAlpha3;
    private String ip;

    public String getSdkKey() {
        return sdkKey;
    }

    public void setSdkKey(String sdkKey) {
        this.sdkKey = sdkKey;
    }

    public SdkPlugin getSdkPlugin() {
        return sdkPlugin;
    }

    public void setSdkPlugin(SdkPlugin sdkPlugin) {
        this.sdkPlugin = sdkPlugin;
    }

    public boolean isTestMode() {
        return testMode;
    }

    public void setTestMode(boolean testMode) {
        this.testMode = testMode;
    }

    public boolean isGDPRConsent() {
        return gdprConsent;
    }

    public void setGDPRConsent(boolean approved) {
        this.gdprConsent = approved;
    }

    public boolean isCCPAConsent() {
        return ccpaConsent;
    }

    public void setCCPAConsent(boolean approved) {
        this.ccpaConsent = approved;
    }

    public boolean isCOPPAConsent() {
        return coppaConsent;
    }

    public void setCOPPAConsent(boolean approved) {
        this.coppaConsent = approved;
    }

    public String getCountryAlpha3() {
        return countryAlpha3;
    }

    public String getIp() {
        return ip;
    }
}
