// Stand-in for devtodev anti-cheat's response to a payment check.
package com.devtodev.analytics.external.anticheat;

public class DTDVerifyResponse {
    private final DTDReceiptStatus receiptStatus;

    DTDVerifyResponse(DTDReceiptStatus status) { receiptStatus = status; }

    public DTDReceiptStatus getReceiptStatus() { return receiptStatus; }
}
