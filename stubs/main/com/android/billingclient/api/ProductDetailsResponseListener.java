// Stand-in for Google Play Billing's ProductDetailsResponseListener (the store can't be had here).
package com.android.billingclient.api;

public interface ProductDetailsResponseListener {
    void onProductDetailsResponse(BillingResult result, QueryProductDetailsResult details);
}
