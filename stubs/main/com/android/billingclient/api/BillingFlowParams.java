// Stand-in for Google Play Billing's BillingFlowParams (the store can't be had here): the products to buy.
package com.android.billingclient.api;

import java.util.List;

public class BillingFlowParams {
    final List<ProductDetailsParams> productDetailsParamsList;

    private BillingFlowParams(List<ProductDetailsParams> list) { productDetailsParamsList = list; }

    public static Builder newBuilder() { return new Builder(); }

    public static class Builder {
        private List<ProductDetailsParams> list;

        public Builder setProductDetailsParamsList(List<ProductDetailsParams> list) { this.list = list; return this; }
        /**
         * No check for a missing or empty list here; Play's builder rejects that at build().
         */
        public BillingFlowParams build() { return new BillingFlowParams(list); }
    }

    public static class ProductDetailsParams {
        ProductDetails productDetails;
        String offerToken;

        public static Builder newBuilder() { return new Builder(); }

        public static class Builder {
            private final ProductDetailsParams params = new ProductDetailsParams();

            public Builder setProductDetails(ProductDetails details) { params.productDetails = details; return this; }
            public Builder setOfferToken(String token) { params.offerToken = token; return this; }
            public ProductDetailsParams build() { return params; }
        }
    }
}
