/*
 * Stand-in for the Samsung IAP helper library (a billing service with no Maven artifact): a
 * store that is there and answers unpaid.
 */
package com.samsung.android.sdk.iap.lib.helper;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.samsung.android.sdk.iap.lib.listener.OnConsumePurchasedItemsListener;
import com.samsung.android.sdk.iap.lib.listener.OnGetOwnedListListener;
import com.samsung.android.sdk.iap.lib.listener.OnGetProductsDetailsListener;
import com.samsung.android.sdk.iap.lib.listener.OnPaymentListener;
import com.samsung.android.sdk.iap.lib.vo.ErrorVo;
import com.samsung.android.sdk.iap.lib.vo.ProductVo;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The store: it knows only the products a test gives it (addProduct), owns nothing, and every
 * payment ends with the user cancelling. Answers come on the main thread.
 */
public class IapHelper {
    public static final String PRODUCT_TYPE_ITEM = "item";
    public static final String PRODUCT_TYPE_SUBSCRIPTION = "subscription";
    public static final String PRODUCT_TYPE_ALL = "all";
    private static final int IAP_ERROR_ITEM_UNAVAILABLE = -1002;
    private static final Map<String, ProductVo> products = new ConcurrentHashMap<>();
    private final Handler main = new Handler(Looper.getMainLooper());

    public static IapHelper getInstance(Context context) {
        // This stub makes a new helper on each call; Samsung's getInstance returns one shared
        // helper.
        return new IapHelper();
    }

    /** A test's own call: the store now sells this product. */
    public static void addProduct(ProductVo product) {
        products.put(product.getItemId(), product);
    }

    public static void clearProducts() {
        products.clear();
    }

    public boolean startPayment(String itemId, String passThroughParam, boolean showSuccessDialog, OnPaymentListener listener) {
        main.post(() -> listener.onPayment(new ErrorVo(ErrorVo.IAP_PAYMENT_IS_CANCELED, "Payment is cancelled."), null));
        return true;
    }

    public boolean getOwnedList(String productType, OnGetOwnedListListener listener) {
        main.post(() -> listener.onGetOwnedProducts(new ErrorVo(ErrorVo.IAP_ERROR_NONE, ""), new ArrayList<>()));
        return true;
    }

    /** The products of a comma-separated id list ("" for all). */
    public void getProductsDetails(String itemIds, OnGetProductsDetailsListener listener) {
        ArrayList<ProductVo> found = new ArrayList<>();
        for (String id : itemIds.split(",")) {
            if (products.containsKey(id.trim())) {
                found.add(products.get(id.trim()));
            }
        }
        if (itemIds.trim().isEmpty()) {
            found.addAll(products.values());
        }
        main.post(() -> listener.onGetProducts(new ErrorVo(ErrorVo.IAP_ERROR_NONE, ""), found));
    }

    public boolean consumePurchasedItems(String purchaseIds, OnConsumePurchasedItemsListener listener) {
        main.post(() -> listener.onConsumePurchasedItems(new ErrorVo(IAP_ERROR_ITEM_UNAVAILABLE, "Item unavailable"), new ArrayList<>()));
        return true;
    }

    /**
     * Does nothing in this stub; Samsung's dispose unbinds the IAP service.
     */
    public void dispose() {
    }
}
