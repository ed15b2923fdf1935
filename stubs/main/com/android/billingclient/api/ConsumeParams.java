// Stand-in for Google Play Billing's ConsumeParams (the store can't be had here): the purchase token it acts on.
package com.android.billingclient.api;

public class ConsumeParams {
    final String purchaseToken;

    private ConsumeParams(String token) { purchaseToken = token; }

    public static Builder newBuilder() { return new Builder(); }

    public static class Builder {
        private String token;

        public Builder setPurchaseToken(String token) { this.token = token; return this; }
        public ConsumeParams build() { return new ConsumeParams(token); }
    }
}
