// Stand-in for AppLovin MAX's MaxAdRevenueListener: revenue of an ad shown.
package com.applovin.mediation;

public interface MaxAdRevenueListener {
    void onAdRevenuePaid(MaxAd ad);
}
