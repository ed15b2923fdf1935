// Stand-in for devtodev's analytics configuration.
package com.devtodev.analytics.external.analytics;

import com.devtodev.analytics.external.DTDLogLevel;

public class DTDAnalyticsConfiguration {
    DTDLogLevel logLevel = DTDLogLevel.Error;

    /**
     * The level is stored but never applied, whereas devtodev sets its own logging by it.
     */
    public void setLogLevel(DTDLogLevel level) { logLevel = level; }
}
