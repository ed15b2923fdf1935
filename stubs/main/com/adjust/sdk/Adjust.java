// Stand-in for the Adjust SDK (the service can't be had here): while enabled, each event and
// ad revenue goes to the log (tag "Adjust") instead of the service; the stand-in has no
// attribution server, so it reports no attribution.
package com.adjust.sdk;

import android.util.Log;

public class Adjust {
    private static final String TAG = "Adjust";
    private static AdjustConfig config;
    private static boolean enabled = true;

    public static void initSdk(AdjustConfig adjustConfig) { config = adjustConfig; }
    public static void enable() { enabled = true; }
    public static void disable() { enabled = false; }
    public static void onPause() { }
    public static void onResume() { }

    public static void trackEvent(AdjustEvent event) { track("event " + event); }
    public static void trackAdRevenue(AdjustAdRevenue revenue) { track("ad revenue " + revenue); }

    private static void track(String message) {
        if (config != null && enabled)
            Log.i(TAG, message);
    }
}
