// Stand-in for AppMetrica (the service can't be had here): each report goes to the log (tag
// "AppMetrica") instead of the service, once activated.
package io.appmetrica.analytics;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.Map;

public class AppMetrica {
    private static final String TAG = "AppMetrica";
    private static boolean activated;

    public static void activate(Context context, AppMetricaConfig config) {
        activated = true;
        report("activate " + config.apiKey);
    }

    public static void reportEvent(String name, Map<String, Object> params) { report("event " + name + " " + params); }
    public static void reportAdRevenue(AdRevenue revenue) { report("ad revenue " + revenue); }
    public static void reportRevenue(Revenue revenue) { report("revenue " + revenue); }
    public static void reportExternalAttribution(ExternalAttribution attribution) { report("attribution " + attribution); }
    public static void pauseSession(Activity activity) { report("pause session"); }
    public static void resumeSession(Activity activity) { report("resume session"); }

    private static void report(String message) {
        if (activated)
            Log.i(TAG, message);
    }
}
