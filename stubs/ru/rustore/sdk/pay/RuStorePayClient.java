/*
 * Stand-in for the RuStore pay SDK (a billing service not served by Maven Central): a store that
 * is there, with its user signed in, and answers unpaid.
 */
package ru.rustore.sdk.pay;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import ru.rustore.sdk.core.tasks.Task;
import ru.rustore.sdk.pay.model.PreferredPurchaseType;
import ru.rustore.sdk.pay.model.Product;
import ru.rustore.sdk.pay.model.ProductId;
import ru.rustore.sdk.pay.model.ProductPurchaseParams;
import ru.rustore.sdk.pay.model.ProductPurchaseResult;
import ru.rustore.sdk.pay.model.Purchase;
import ru.rustore.sdk.pay.model.PurchaseAvailabilityResult;
import ru.rustore.sdk.pay.model.PurchaseId;
import ru.rustore.sdk.pay.model.RuStorePaymentException;
import ru.rustore.sdk.pay.model.UserAuthorizationStatus;

/**
 * The store: payments available, the user signed in; it knows only the products a test gives it
 * (addProduct), owns nothing, and every purchase ends with the user cancelling.
 */
public class RuStorePayClient {
    public static final Companion Companion = new Companion();
    private static final RuStorePayClient instance = new RuStorePayClient();
    private static final Map<String, Product> products = new ConcurrentHashMap<>();
    /** The last purchase the app asked for, for a test to read. */
    public static volatile ProductPurchaseParams lastPurchase;

    /** A test's own call: the store now sells this product. */
    public static void addProduct(Product product) {
        products.put(product.getProductId().getValue(), product);
    }

    public static void clearProducts() {
        products.clear();
    }

    public PurchaseInteractor getPurchaseInteractor() {
        return new PurchaseInteractor();
    }

    public UserInteractor getUserInteractor() {
        return new UserInteractor();
    }

    public ProductInteractor getProductInteractor() {
        return new ProductInteractor();
    }

    public IntentInteractor getIntentInteractor() {
        return new IntentInteractor();
    }

    public static class Companion {
        public RuStorePayClient getInstance() {
            return instance;
        }
    }

    public static class PurchaseInteractor {
        public Task<PurchaseAvailabilityResult> getPurchaseAvailability() {
            return Task.success(new PurchaseAvailabilityResult.Available());
        }

        /**
         * Every purchase fails here as cancelled, and no payment screen opens; RuStore shows its
         * payment sheet and succeeds once the user pays.
         */
        public Task<ProductPurchaseResult> purchase(ProductPurchaseParams params, PreferredPurchaseType type) {
            lastPurchase = params;
            return Task.failure(new RuStorePaymentException.ProductPurchaseCancelled());
        }

        /**
         * Owns nothing here, whatever the filters; RuStore returns the user's purchases.
         */
        public Task<List<Purchase>> getPurchases(Object productType, Object purchaseStatus) {
            return Task.success(new ArrayList<>());
        }

        public Task<Purchase> getPurchase(PurchaseId purchaseId) {
            return Task.failure(new RuStorePaymentException("No purchase " + purchaseId.getValue()));
        }
    }

    public static class UserInteractor {
        public Task<UserAuthorizationStatus> getUserAuthorizationStatus() {
            return Task.success(UserAuthorizationStatus.AUTHORIZED);
        }
    }

    public static class ProductInteractor {
        public Task<List<Product>> getProducts(List<ProductId> productIds) {
            List<Product> found = new ArrayList<>();
            for (ProductId id : productIds) {
                if (products.containsKey(id.getValue())) {
                    found.add(products.get(id.getValue()));
                }
            }
            return Task.success(found);
        }
    }

    public static class IntentInteractor {
        /** The store app's answer to a payment, handed back through the app's activity. */
        public void proceedIntent(Intent intent) {
        }
    }
}
