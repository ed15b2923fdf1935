// Stand-in for AppLovin MAX's MaxAd (the ads service can't be had here): one ad served by the stand-in.
package com.applovin.mediation;

public interface MaxAd {
    MaxAdFormat getFormat();
    String getAdUnitId();
    String getNetworkName();
    String getPlacement();
    double getRevenue();
}
