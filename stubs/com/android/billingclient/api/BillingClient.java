/*
 * Stand-in for Google Play Billing (com.android.billingclient): no published version has both the
 * list form of ProductDetailsResponseListener and the discount and quantity details that the code
 * calls, and this host has no Play Store. A store that is there and answers unpaid.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The store: it connects, knows only the products a test gives it (addProduct), owns nothing, and
 * every billing flow ends with the user cancelling. Answers come on the main thread.
 */
public abstract class BillingClient {
    private static final Map<String, ProductDetails> products = new ConcurrentHashMap<>();
    private static volatile String unavailableProductType;
    /** The last billing flow the app launched, for a test to read. */
    public static volatile BillingFlowParams lastBillingFlow;

    /** A test's own call: the store now sells this product. */
    public static void addProduct(ProductDetails product) {
        products.put(product.getProductId(), product);
    }

    public static void clearProducts() {
        products.clear();
        unavailableProductType = null;
    }

    /** A test's own call: queries for this product type fail as the store not supporting it. */
    public static void setUnavailableProductType(String productType) {
        unavailableProductType = productType;
    }

    /**
     * The context is ignored in this stub; Play Billing's builder needs it to reach the Play
     * Store.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public abstract void startConnection(BillingClientStateListener listener);

    public abstract boolean isReady();

    public abstract void endConnection();

    public abstract BillingResult isFeatureSupported(String feature);

    public abstract void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener listener);

    public abstract void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener listener);

    public abstract void getBillingConfigAsync(GetBillingConfigParams params, BillingConfigResponseListener listener);

    public abstract BillingResult launchBillingFlow(Activity activity, BillingFlowParams params);

    public abstract void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener);

    public abstract void consumeAsync(ConsumeParams params, ConsumeResponseListener listener);

    public static final class BillingResponseCode {
        public static final int FEATURE_NOT_SUPPORTED = -2;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int SERVICE_UNAVAILABLE = 2;
        public static final int ITEM_NOT_OWNED = 8;
    }

    public static final class ProductType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";
    }

    public static final class FeatureType {
        public static final String SUBSCRIPTIONS = "subscriptions";
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        /**
         * The argument is ignored here. Play Billing's build throws unless pending purchases were
         * enabled, and this build never checks for that.
         */
        public Builder enablePendingPurchases(PendingPurchasesParams params) {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new Store(listener);
        }
    }

    private static final class Store extends BillingClient {
        private final PurchasesUpdatedListener listener;
        private final Handler main = new Handler(Looper.getMainLooper());
        private boolean ready;

        Store(PurchasesUpdatedListener listener) {
            this.listener = listener;
        }

        private static BillingResult result(int code, String message) {
            return BillingResult.newBuilder().setResponseCode(code).setDebugMessage(message).build();
        }

        @Override
        public void startConnection(BillingClientStateListener stateListener) {
            // The stub is always ready and answers OK, whereas Play Billing binds to the Play
            // Store and can report a failed setup.
            ready = true;
            main.post(() -> stateListener.onBillingSetupFinished(result(BillingResponseCode.OK, "")));
        }

        @Override
        public boolean isReady() {
            return ready;
        }

        @Override
        public void endConnection() {
            ready = false;
        }

        @Override
        public BillingResult isFeatureSupported(String feature) {
            // Every feature is OK in this stub; Play Billing answers according to the device and
            // the Play Store.
            return result(BillingResponseCode.OK, "");
        }

        @Override
        public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener responseListener) {
            List<ProductDetails> found = new ArrayList<>();
            if (params.productList.get(0).productType.equals(unavailableProductType)) {
                main.post(() -> responseListener.onProductDetailsResponse(
                        result(BillingResponseCode.FEATURE_NOT_SUPPORTED, "Not supported"), found));
                return;
            }
            for (QueryProductDetailsParams.Product wanted : params.productList) {
                ProductDetails product = products.get(wanted.productId);
                if (product != null && product.getProductType().equals(wanted.productType)) {
                    found.add(product);
                }
            }
            main.post(() -> responseListener.onProductDetailsResponse(result(BillingResponseCode.OK, ""), found));
        }

        @Override
        public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener responseListener) {
            // The stub always returns an empty list; Play Billing returns the purchases the user
            // owns.
            main.post(() -> responseListener.onQueryPurchasesResponse(result(BillingResponseCode.OK, ""), new ArrayList<>()));
        }

        @Override
        public void getBillingConfigAsync(GetBillingConfigParams params, BillingConfigResponseListener responseListener) {
            main.post(() -> responseListener.onBillingConfigResponse(result(BillingResponseCode.OK, ""),
                    new BillingConfig(java.util.Locale.getDefault().getCountry())));
        }

        @Override
        public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
            lastBillingFlow = params;
            // No purchase screen opens: this stub always answers USER_CANCELED, whereas Play
            // Billing opens the Play Store's purchase flow.
            main.post(() -> listener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED, "User canceled"), null));
            return result(BillingResponseCode.OK, "");
        }

        @Override
        public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener responseListener) {
            main.post(() -> responseListener.onAcknowledgePurchaseResponse(result(BillingResponseCode.ITEM_NOT_OWNED, "Item not owned")));
        }

        @Override
        public void consumeAsync(ConsumeParams params, ConsumeResponseListener responseListener) {
            main.post(() -> responseListener.onConsumeResponse(result(BillingResponseCode.ITEM_NOT_OWNED, "Item not owned"), params.purchaseToken));
        }
    }
}
