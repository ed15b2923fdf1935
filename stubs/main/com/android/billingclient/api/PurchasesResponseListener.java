// Stand-in for Google Play Billing's PurchasesResponseListener (the store can't be had here).
package com.android.billingclient.api;

public interface PurchasesResponseListener {
    void onQueryPurchasesResponse(BillingResult result, java.util.List<Purchase> purchases);
}
