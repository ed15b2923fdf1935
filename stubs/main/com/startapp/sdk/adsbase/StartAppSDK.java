// Stand-in for the Start.io (StartApp) ads SDK (com.startapp.sdk): set-up for an app id; there is no
// service to register the app with, so it does nothing.
package com.startapp.sdk.adsbase;

import android.content.Context;

public final class StartAppSDK {
    private StartAppSDK() {
    }

    public static void init(Context context, String appId, boolean returnAdsEnabled) {
    }
}
