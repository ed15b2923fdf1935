// Stand-in for Google Play Billing's QueryProductDetailsParams (the store can't be had here): the products to list.
package com.android.billingclient.api;

import java.util.List;

public class QueryProductDetailsParams {
    final List<Product> products;

    private QueryProductDetailsParams(List<Product> products) { this.products = products; }

    public static Builder newBuilder() { return new Builder(); }

    public static class Builder {
        private List<Product> products;

        /**
         * No checks here; Play rejects an empty list or products of mixed types.
         */
        public Builder setProductList(List<Product> products) { this.products = products; return this; }
        public QueryProductDetailsParams build() { return new QueryProductDetailsParams(products); }
    }

    public static class Product {
        String productId;
        String productType;

        public static Builder newBuilder() { return new Builder(); }

        public static class Builder {
            private final Product product = new Product();

            public Builder setProductId(String id) { product.productId = id; return this; }
            public Builder setProductType(String type) { product.productType = type; return this; }
            public Product build() { return product; }
        }
    }
}
