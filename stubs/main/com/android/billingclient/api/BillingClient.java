// Stand-in for Google Play Billing's BillingClient (the store can't be had here): a store that lists every
// product asked for, priced 0 in the device's currency, and answers unpaid: a purchase flow
// ends cancelled, so no purchase ever completes and queries of purchases return none. Only test
// code may switch it to paid (the package-private flag below); then a flow buys the product,
// which the store keeps as owned until consumed. Answers come on the main thread.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BillingClient {
    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ITEM_NOT_OWNED = 8;
    }

    public static final class ProductType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";
    }

    /** Unpaid unless a test sets it. */
    static boolean paid;
    private static Context storeOwner;
    private static final List<Purchase> owned = new ArrayList<>();
    private static final List<Purchase> issued = new ArrayList<>();

    private final Context context;
    private final PurchasesUpdatedListener listener;
    private volatile boolean ready;

    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        this.context = context.getApplicationContext();
        this.listener = listener;
        synchronized (owned) {
            // purchases are kept per installed app, like the store's account
            if (storeOwner != this.context) {
                storeOwner = this.context;
                owned.clear();
                issued.clear();
            }
        }
    }

    public static Builder newBuilder(Context context) { return new Builder(context); }

    public static class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        Builder(Context context) { this.context = context; }

        public Builder setListener(PurchasesUpdatedListener listener) { this.listener = listener; return this; }
        /**
         * This stub ignores the params and never checks for them; Play's builder throws at build()
         * if pending purchases were not enabled.
         */
        public Builder enablePendingPurchases(PendingPurchasesParams params) { return this; }
        public BillingClient build() { return new BillingClient(context, listener); }
    }

    /** The store's record of the receipts it issued: what a server-side purchase check asks. */
    public static boolean issued(String originalJson, String signature) {
        synchronized (owned) {
            for (Purchase p : issued)
                if (p.getOriginalJson().equals(originalJson) && p.getSignature().equals(signature))
                    return true;
        }
        return false;
    }

    public boolean isReady() { return ready; }

    /**
     * Setup always succeeds here and the client never disconnects; Play can report a failed setup
     * or call onBillingServiceDisconnected.
     */
    public void startConnection(BillingClientStateListener l) {
        post(() -> {
            ready = true;
            l.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, ""));
        });
    }

    public void endConnection() { ready = false; }

    /**
     * Every requested ID is listed, priced 0, where Play lists only products set up for the app.
     */
    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener l) {
        List<ProductDetails> list = new ArrayList<>();
        for (QueryProductDetailsParams.Product p : params.products)
            list.add(new ProductDetails(p.productId, p.productType));
        post(() -> l.onProductDetailsResponse(new BillingResult(BillingResponseCode.OK, ""), new QueryProductDetailsResult(list)));
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener l) {
        List<Purchase> list = new ArrayList<>();
        synchronized (owned) {
            for (Purchase p : owned)
                if (p.productType.equals(params.productType))
                    list.add(p);
        }
        post(() -> l.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK, ""), list));
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        // Unless a test set paid, every flow ends USER_CANCELED with no UI; Play shows its
        // purchase screen.
        if (!paid) {
            post(() -> listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED, "not paid"), null));
        } else {
            Purchase p = new Purchase(context.getPackageName(), params.productDetailsParamsList.get(0).productDetails);
            synchronized (owned) {
                owned.add(p);
                issued.add(p);
            }
            post(() -> listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK, ""), Collections.singletonList(p)));
        }
        return new BillingResult(BillingResponseCode.OK, "");
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener l) {
        Purchase p = owned(params.purchaseToken);
        if (p != null)
            p.acknowledged = true;
        post(() -> l.onAcknowledgePurchaseResponse(result(p)));
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener l) {
        Purchase p = owned(params.purchaseToken);
        synchronized (owned) {
            owned.remove(p);
        }
        post(() -> l.onConsumeResponse(result(p), params.purchaseToken));
    }

    private static Purchase owned(String token) {
        synchronized (owned) {
            for (Purchase p : owned)
                if (p.getPurchaseToken().equals(token))
                    return p;
        }
        return null;
    }

    private static BillingResult result(Purchase p) {
        return p != null ? new BillingResult(BillingResponseCode.OK, "") : new BillingResult(BillingResponseCode.ITEM_NOT_OWNED, "not owned");
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
