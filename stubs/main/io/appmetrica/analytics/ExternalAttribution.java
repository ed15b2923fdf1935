// Stand-in for AppMetrica's attribution from another tracker.
package io.appmetrica.analytics;

public class ExternalAttribution {
    private final String source;
    private final Object data;

    ExternalAttribution(String source, Object data) {
        this.source = source;
        this.data = data;
    }

    @Override
    public String toString() { return source + " " + data; }
}
