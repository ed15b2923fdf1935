// Stand-in for devtodev analytics (the service can't be had here): initialisation goes to the
// log (tag "DevToDev").
package com.devtodev.analytics.external.analytics;

import android.content.Context;
import android.util.Log;

public class DTDAnalytics {
    public static final DTDAnalytics INSTANCE = new DTDAnalytics();

    public void initialize(String appId, DTDAnalyticsConfiguration config, Context context) {
        Log.i("DevToDev", "initialize " + appId);
    }
}
