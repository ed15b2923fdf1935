/*
 * Callback that receives a billing purchase and whether verifying it succeeded.
 */
package org.valrevo.utils;

import com.android.billingclient.api.Purchase;

public interface VerifyPaymentListener
{
    void onVerifyResult(boolean result, Purchase purchase);
}
