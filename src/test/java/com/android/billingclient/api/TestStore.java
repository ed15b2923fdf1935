package com.android.billingclient.api;

/** Test code only: switches the Play Billing stand-in between unpaid (its answer) and paid. */
public final class TestStore {
    public static void setPaid(boolean paid) {
        BillingClient.paid = paid;
    }
}
