// Stand-in for AppMetrica's ad type of an ad revenue.
package io.appmetrica.analytics;

public enum AdType { BANNER, INTERSTITIAL, REWARDED }
