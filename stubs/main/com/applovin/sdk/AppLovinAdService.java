// Stand-in for the AppLovin SDK (classic ad API): loads an ad at once; without an sdk key every load fails.
package com.applovin.sdk;

public class AppLovinAdService {
    /**
     * AppLovin's code for an invalid sdk key.
     */
    private static final int INVALID_SDK_KEY = -300;
    private final String sdkKey;

    AppLovinAdService(String sdkKey) {
        this.sdkKey = sdkKey;
    }

    public void loadNextAd(AppLovinAdSize size, AppLovinAdLoadListener listener) {
        if (sdkKey == null) {
            listener.failedToReceiveAd(INVALID_SDK_KEY);
        } else {
            listener.adReceived(new AppLovinAd() {
            });
        }
    }
}
