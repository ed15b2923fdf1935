// Stand-in for the ads SDK's bundled Prebid Mobile fork (com.solrivia.org.prebid.mobile), which bids on the
// exchange's server: process-wide settings.
package com.solrivia.org.prebid.mobile;

public final class PrebidMobile {
    private static String accountId;
    private static Host host;

    private PrebidMobile() {
    }

    public static void setPrebidServerAccountId(String accountId) {
        PrebidMobile.accountId = accountId;
    }

    public static void setPrebidServerHost(Host host) {
        PrebidMobile.host = host;
    }
}
