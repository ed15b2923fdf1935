// Stand-in for AppMetrica's ad revenue report.
package io.appmetrica.analytics;

import java.math.BigDecimal;
import java.util.Currency;

/**
 * build returns the report the builder keeps writing to, unlike AppMetrica, whose build makes a
 * new one.
 */
public class AdRevenue {
    final BigDecimal revenue;
    final Currency currency;
    String adNetwork, adUnitId;
    AdType adType;

    private AdRevenue(BigDecimal revenue, Currency currency) {
        this.revenue = revenue;
        this.currency = currency;
    }

    public static Builder newBuilder(BigDecimal revenue, Currency currency) { return new Builder(new AdRevenue(revenue, currency)); }

    @Override
    public String toString() { return revenue.doubleValue() + " " + currency + " " + adType + " " + adNetwork + " " + adUnitId; }

    public static class Builder {
        private final AdRevenue r;

        Builder(AdRevenue r) { this.r = r; }

        public Builder withAdNetwork(String network) { r.adNetwork = network; return this; }
        public Builder withAdUnitId(String id) { r.adUnitId = id; return this; }
        public Builder withAdType(AdType type) { r.adType = type; return this; }
        public AdRevenue build() { return r; }
    }
}
