// Stand-in for the ads SDK's bundled Prebid Mobile fork (com.solrivia.org.prebid.mobile), which bids on the
// exchange's server: formats an interstitial may take.
package com.solrivia.org.prebid.mobile.api.data;

public enum AdUnitFormat {
    BANNER, VIDEO
}
