// Stand-in for the Adjust SDK's ad revenue report.
package com.adjust.sdk;

import java.util.LinkedHashMap;
import java.util.Map;

public class AdjustAdRevenue {
    final String source;
    final Map<String, String> parameters = new LinkedHashMap<>();
    Double revenue;
    String currency, network, unit, placement;

    public AdjustAdRevenue(String source) { this.source = source; }

    public void setRevenue(Double revenue, String currency) {
        this.revenue = revenue;
        this.currency = currency;
    }

    public void setAdRevenueNetwork(String network) { this.network = network; }
    public void setAdRevenueUnit(String unit) { this.unit = unit; }
    public void setAdRevenuePlacement(String placement) { this.placement = placement; }
    /**
     * Partner and callback parameters share one map in this stub; the Adjust SDK keeps them apart.
     */
    public void addCallbackParameter(String key, String value) { parameters.put(key, value); }
    public void addPartnerParameter(String key, String value) { parameters.put(key, value); }

    @Override
    public String toString() { return source + " " + revenue + " " + currency + " " + network + " " + unit + " " + placement + " " + parameters; }
}
