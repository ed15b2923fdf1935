// Stand-in for AppMetrica's purchase revenue report.
package io.appmetrica.analytics;

import java.util.Currency;

/**
 * build hands back the object the builder still edits; AppMetrica's build returns a new Revenue.
 */
public class Revenue {
    final long priceMicros;
    final Currency currency;
    String productId, payload;

    private Revenue(long priceMicros, Currency currency) {
        this.priceMicros = priceMicros;
        this.currency = currency;
    }

    public static Builder newBuilder(long priceMicros, Currency currency) { return new Builder(new Revenue(priceMicros, currency)); }

    @Override
    public String toString() { return priceMicros + " micros " + currency + " " + productId + " " + payload; }

    public static class Builder {
        private final Revenue r;

        Builder(Revenue r) { this.r = r; }

        public Builder withProductID(String id) { r.productId = id; return this; }
        public Builder withPayload(String payload) { r.payload = payload; return this; }
        public Revenue build() { return r; }
    }
}
