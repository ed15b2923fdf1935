// Stand-in for Google Play Billing's ProductDetails (the store can't be had here): a product the
// store lists, priced 0 in the device's currency (the stand-in holds no price list).
package com.android.billingclient.api;

import java.text.NumberFormat;
import java.util.Collections;
import java.util.Currency;
import java.util.List;
import java.util.Locale;

public class ProductDetails {
    private final String productId;
    private final String productType;

    ProductDetails(String productId, String productType) {
        this.productId = productId;
        this.productType = productType;
    }

    public String getProductId() { return productId; }
    public String getProductType() { return productType; }
    /**
     * Returns the product ID, where Play returns the description set up for the product.
     */
    public String getDescription() { return productId; }

    public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails() {
        return productType.equals(BillingClient.ProductType.INAPP) ? new OneTimePurchaseOfferDetails() : null;
    }

    public List<SubscriptionOfferDetails> getSubscriptionOfferDetails() {
        return productType.equals(BillingClient.ProductType.SUBS) ? Collections.singletonList(new SubscriptionOfferDetails()) : null;
    }

    public static class OneTimePurchaseOfferDetails {
        /**
         * Always zero in the locale's currency; Play gives the product's configured price.
         */
        public String getFormattedPrice() { return NumberFormat.getCurrencyInstance().format(0); }
        public long getPriceAmountMicros() { return 0; }
        public String getPriceCurrencyCode() { return Currency.getInstance(Locale.getDefault()).getCurrencyCode(); }
    }

    public static class PricingPhase extends OneTimePurchaseOfferDetails {
    }

    public static class PricingPhases {
        public List<PricingPhase> getPricingPhaseList() { return Collections.singletonList(new PricingPhase()); }
    }

    public class SubscriptionOfferDetails {
        public PricingPhases getPricingPhases() { return new PricingPhases(); }
        public String getOfferToken() { return productId + ":base"; }
    }
}
