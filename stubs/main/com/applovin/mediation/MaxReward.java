// Stand-in for AppLovin MAX's MaxReward: the reward handed with a watched rewarded ad.
package com.applovin.mediation;

public interface MaxReward {
}
