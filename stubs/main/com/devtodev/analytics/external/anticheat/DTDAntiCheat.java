// Stand-in for devtodev anti-cheat's payment check (the service can't be had here): as the
// service does server-side, it asks the store whether the store issued this receipt with this
// signature (the Play Billing stand-in's record); the answer comes on the main thread.
package com.devtodev.analytics.external.anticheat;

import android.os.Handler;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public class DTDAntiCheat {
    public static final DTDAntiCheat INSTANCE = new DTDAntiCheat();

    public void verifyPayment(String receipt, String signature, String publicKey, Function1<DTDVerifyResponse, Unit> completionHandler) {
        DTDReceiptStatus status = BillingClient.issued(receipt, signature) ? DTDReceiptStatus.ReceiptValid : DTDReceiptStatus.ReceiptNotValid;
        new Handler(Looper.getMainLooper()).post(() -> completionHandler.invoke(new DTDVerifyResponse(status)));
    }
}
