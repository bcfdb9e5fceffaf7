/*
 * Stand-in for Xiaomi GetApps billing (com.xiaomi.billingclient, not served by Maven Central): a
 * store that is there and answers unpaid.
 */
package com.xiaomi.billingclient.api;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The store: it connects, knows only the products a test gives it (addSkuDetails), owns nothing,
 * and every billing flow ends with the user cancelling (code 1). Answers come on the main thread.
 */
public class BillingClient {
    public static final int OK = 0;
    public static final int USER_CANCELED = 1;
    public static final int ITEM_NOT_OWNED = 8;
    private static final Map<String, SkuDetails> products = new ConcurrentHashMap<>();
    private final PurchasesUpdatedListener listener;
    private final Handler main = new Handler(Looper.getMainLooper());
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /** A test's own call: the store now sells this product. */
    public static void addSkuDetails(SkuDetails skuDetails) {
        products.put(skuDetails.getSku(), skuDetails);
    }

    public static void clearSkuDetails() {
        products.clear();
    }

    public static Builder newBuilder(Activity activity) {
        return new Builder();
    }

    public void enableFloatView(Activity activity) {
    }

    /**
     * Readiness is set at once and setup always answers OK; onBillingServiceDisconnected is never
     * called, while a real connection to the store app can fail or drop.
     */
    public void startConnection(BillingClientStateListener stateListener) {
        ready = true;
        main.post(() -> stateListener.onBillingSetupFinished(result(OK, "")));
    }

    public boolean isReady() {
        return ready;
    }

    public void endConnection() {
        ready = false;
    }

    public void queryPurchasesAsync(String skuType, PurchasesResponseListener responseListener) {
        main.post(() -> responseListener.onQueryPurchasesResponse(result(OK, ""), new ArrayList<>()));
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener responseListener) {
        List<SkuDetails> found = new ArrayList<>();
        for (String sku : params.skusList) {
            SkuDetails details = products.get(sku);
            if (details != null && details.getType().equals(params.type)) {
                found.add(details);
            }
        }
        main.post(() -> responseListener.onSkuDetailsResponse(result(OK, ""), found));
    }

    public void consumeAsync(String purchaseToken, ConsumeResponseListener responseListener) {
        main.post(() -> responseListener.onConsumeResponse(result(ITEM_NOT_OWNED, "item not owned"), purchaseToken));
    }

    /**
     * No purchase screen opens and the activity and params go unused, whereas the store's real
     * billing flow shows the user a purchase screen.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        main.post(() -> listener.onPurchasesUpdated(result(USER_CANCELED, "user canceled"), null));
        return result(OK, "");
    }

    private static BillingResult result(int code, String message) {
        return BillingResult.newBuilder().setResponseCode(code).setDebugMessage(message).build();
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
}
