// Stand-in for Google Play Billing's QueryProductDetailsResult (the store can't be had here): the products listed.
package com.android.billingclient.api;

import java.util.List;

public class QueryProductDetailsResult {
    private final List<ProductDetails> productDetailsList;

    QueryProductDetailsResult(List<ProductDetails> list) { productDetailsList = list; }

    public List<ProductDetails> getProductDetailsList() { return productDetailsList; }
}
