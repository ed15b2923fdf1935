// Stand-in for the AppLovin SDK (classic ad API): a loaded ad.
package com.applovin.sdk;

public interface AppLovinAd {
}
