// Stand-in for AppMetrica's factory of attributions from other trackers.
package io.appmetrica.analytics;

public class ExternalAttributions {
    public static ExternalAttribution adjust(Object attribution) {
        return new ExternalAttribution("adjust", attribution);
    }
}
