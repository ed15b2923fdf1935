// Stand-in for Google Play Billing's PurchasesUpdatedListener (the store can't be had here).
package com.android.billingclient.api;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(BillingResult result, java.util.List<Purchase> purchases);
}
