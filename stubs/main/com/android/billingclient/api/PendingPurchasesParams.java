// Stand-in for Google Play Billing's PendingPurchasesParams (the store can't be had here): which pending purchases the app takes (the stand-in makes none).
package com.android.billingclient.api;

public class PendingPurchasesParams {
    public static Builder newBuilder() { return new Builder(); }

    public static class Builder {
        public Builder enableOneTimeProducts() { return this; }
        public Builder enablePrepaidPlans() { return this; }
        public PendingPurchasesParams build() { return new PendingPurchasesParams(); }
    }
}
