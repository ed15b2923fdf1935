// Stand-in for devtodev anti-cheat's answer on a receipt.
package com.devtodev.analytics.external.anticheat;

public enum DTDReceiptStatus { ReceiptValid, ReceiptNotValid, ReceiptServerError, ReceiptInternalError }
