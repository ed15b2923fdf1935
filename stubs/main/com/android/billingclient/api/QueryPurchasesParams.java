// Stand-in for Google Play Billing's QueryPurchasesParams (the store can't be had here): the product type whose purchases are asked for.
package com.android.billingclient.api;

public class QueryPurchasesParams {
    final String productType;

    private QueryPurchasesParams(String productType) { this.productType = productType; }

    public static Builder newBuilder() { return new Builder(); }

    public static class Builder {
        private String productType;

        public Builder setProductType(String type) { productType = type; return this; }
        public QueryPurchasesParams build() { return new QueryPurchasesParams(productType); }
    }
}
