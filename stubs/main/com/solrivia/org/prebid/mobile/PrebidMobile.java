// Stand-in for the ads SDK's bundled Prebid Mobile fork (com.solrivia.org.prebid.mobile), which bids on the
// exchange's server: process-wide settings, and the set-up, which succeeds at once (there is no
// server status to check).
package com.solrivia.org.prebid.mobile;

import android.content.Context;

import com.solrivia.org.prebid.mobile.api.data.InitializationStatus;
import com.solrivia.org.prebid.mobile.rendering.listeners.SdkInitializationListener;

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

    public static void initializeSdk(Context context, SdkInitializationListener listener) {
        listener.onInitializationComplete(InitializationStatus.SUCCEEDED);
    }
}
