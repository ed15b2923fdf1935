// Stand-in for the ads SDK's bundled Prebid Mobile fork (com.solrivia.org.prebid.mobile), which bids on the
// exchange's server: an ad size.
package com.solrivia.org.prebid.mobile;

public class AdSize {
    public AdSize(int width, int height) {
    }
}
