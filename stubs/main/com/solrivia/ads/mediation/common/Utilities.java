// Stand-in for the ads SDK's mediation core (com.solrivia.ads.mediation.common): lists the ad
// network SDKs found on the class path.
package com.solrivia.ads.mediation.common;

import android.content.Context;

import org.json.JSONArray;

public final class Utilities {
    private static final String[][] PROVIDERS = {
            {"applovin", "com.applovin.sdk.AppLovinSdk"}, {"bigo", "sg.bigo.ads.api.BannerAd"},
            {"google", "com.google.android.gms.ads.rewarded.RewardedAd"}, {"mintegral", "com.mbridge.msdk.mbbid.out.BidManager"},
            {"pangle", "com.bytedance.sdk.openadsdk.api.banner.PAGBannerAd"}, {"startapp", "com.startapp.sdk.adsbase.StartAppAd"}};

    private Utilities() {
    }

    public static String getInstalledProvidersJson(Context context) {
        JSONArray installed = new JSONArray();
        for (String[] provider : PROVIDERS) {
            try {
                Class.forName(provider[1], false, context.getClassLoader());
                installed.put(provider[0]);
            } catch (ClassNotFoundException ignored) {
                // not installed
            }
        }
        return installed.toString();
    }
}
