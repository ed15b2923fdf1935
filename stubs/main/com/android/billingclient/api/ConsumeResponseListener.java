// Stand-in for Google Play Billing's ConsumeResponseListener (the store can't be had here).
package com.android.billingclient.api;

public interface ConsumeResponseListener {
    void onConsumeResponse(BillingResult result, String purchaseToken);
}
