// Stand-in for the AppLovin SDK (classic ad API): ad sizes.
package com.applovin.sdk;

public enum AppLovinAdSize {
    BANNER, MREC, INTERSTITIAL
}
