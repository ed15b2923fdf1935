// Stand-in for Google Play Billing's Purchase (the store can't be had here): a purchase the
// store stand-in made, with its receipt (JSON) and the store's signature of it.
package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class Purchase {
    public static final class PurchaseState {
        public static final int PURCHASED = 1;
        public static final int PENDING = 2;
    }

    private final String originalJson;
    private final String signature;
    private final String orderId;
    private final String productId;
    private final String purchaseToken;
    final String productType;
    volatile boolean acknowledged;

    Purchase(String packageName, ProductDetails details) {
        Random r = new Random();
        orderId = String.format(Locale.ROOT, "GPA.%04d-%04d-%04d-%05d", r.nextInt(10000), r.nextInt(10000), r.nextInt(10000), r.nextInt(100000));
        productId = details.getProductId();
        productType = details.getProductType();
        purchaseToken = UUID.randomUUID().toString();
        // A random UUID, not a Base64 RSA signature of the JSON as Play gives, so verifying it
        // with the app's public key fails.
        signature = UUID.randomUUID().toString();
        try {
            originalJson = new JSONObject().put("orderId", orderId).put("packageName", packageName)
                    .put("productId", productId).put("purchaseTime", System.currentTimeMillis())
                    .put("purchaseState", 0).put("purchaseToken", purchaseToken).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public String getOriginalJson() { return originalJson; }
    public String getSignature() { return signature; }
    public String getOrderId() { return orderId; }
    public List<String> getProducts() { return Collections.singletonList(productId); }
    public String getPurchaseToken() { return purchaseToken; }
    /**
     * Always PURCHASED here; Play can also report PENDING.
     */
    public int getPurchaseState() { return PurchaseState.PURCHASED; }
    public boolean isAcknowledged() { return acknowledged; }

    @Override
    public String toString() { return "Purchase. Json: " + originalJson; }
}
