// Stand-in for Play Billing's BillingClient (1.x shape): a store that connects at once and answers unpaid.
// Like the real client it answers on the main thread, after the call returns, and not at all once closed.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class BillingClient {
    /** Purchases the store holds for this user; only test code (same package) adds to it. */
    static final List<Purchase> ownedPurchases = new ArrayList<>();
    /** Skus the store sells as subscriptions; every other sku is a one-time (INAPP) product. */
    static final Set<String> subscriptionSkus = new HashSet<>();

    @Retention(RetentionPolicy.SOURCE)
    public @interface BillingResponse {
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int ITEM_NOT_OWNED = 8;
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface SkuType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface FeatureType {
        String SUBSCRIPTIONS = "subscriptions";
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    private final PurchasesUpdatedListener listener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public void startConnection(BillingClientStateListener stateListener) {
        ready = true;
        answer(() -> stateListener.onBillingSetupFinished(BillingResponse.OK));
    }

    public boolean isReady() {
        return ready;
    }

    public void endConnection() {
        ready = false;
    }

    /** Subscriptions are sold. */
    public int isFeatureSupported(String feature) {
        return FeatureType.SUBSCRIPTIONS.equals(feature) ? BillingResponse.OK : -2;
    }

    /** Details for each asked sku that the store sells as the asked type. */
    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener responseListener) {
        List<SkuDetails> details = new ArrayList<>();
        for (String sku : params.getSkusList()) {
            if (typeOf(sku).equals(params.getSkuType())) {
                details.add(new SkuDetails(sku, params.getSkuType()));
            }
        }
        answer(() -> responseListener.onSkuDetailsResponse(BillingResponse.OK, details));
    }

    /** The owned purchases of that type (none unless a test added one). */
    public Purchase.PurchasesResult queryPurchases(String skuType) {
        List<Purchase> list = new ArrayList<>();
        synchronized (ownedPurchases) {
            for (Purchase purchase : ownedPurchases) {
                if (typeOf(purchase.getSku()).equals(skuType)) {
                    list.add(purchase);
                }
            }
        }
        return new Purchase.PurchasesResult(BillingResponse.OK, list);
    }

    /** Nobody pays here: the flow ends as cancelled by the user, with no purchase. */
    public int launchBillingFlow(Activity activity, BillingFlowParams params) {
        answer(() -> listener.onPurchasesUpdated(BillingResponse.USER_CANCELED, null));
        return BillingResponse.OK;
    }

    /** Consuming gives up ownership of the purchase with that token (at once; only the answer waits). */
    public void consumeAsync(String purchaseToken, ConsumeResponseListener consumeListener) {
        boolean removed = false;
        synchronized (ownedPurchases) {
            for (Iterator<Purchase> it = ownedPurchases.iterator(); it.hasNext(); ) {
                if (it.next().getPurchaseToken().equals(purchaseToken)) {
                    it.remove();
                    removed = true;
                }
            }
        }
        int code = removed ? BillingResponse.OK : BillingResponse.ITEM_NOT_OWNED;
        answer(() -> consumeListener.onConsumeResponse(code, purchaseToken));
    }

    private void answer(Runnable callback) {
        mainHandler.post(() -> {
            if (ready) {
                callback.run();
            }
        });
    }

    private static String typeOf(String sku) {
        return subscriptionSkus.contains(sku) ? SkuType.SUBS : SkuType.INAPP;
    }
}
