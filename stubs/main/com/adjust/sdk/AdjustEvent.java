// Stand-in for the Adjust SDK's event: token, callback parameters and revenue.
package com.adjust.sdk;

import java.util.LinkedHashMap;
import java.util.Map;

public class AdjustEvent {
    final String token;
    final Map<String, String> callbackParameters = new LinkedHashMap<>();
    Double revenue;
    String currency;

    public AdjustEvent(String token) { this.token = token; }

    /**
     * Null or empty keys and values are kept here; the Adjust SDK rejects them.
     */
    public void addCallbackParameter(String key, String value) { callbackParameters.put(key, value); }

    public void setRevenue(double revenue, String currency) {
        this.revenue = revenue;
        this.currency = currency;
    }

    @Override
    public String toString() { return token + " " + callbackParameters + (revenue != null ? " " + revenue + " " + currency : ""); }
}
