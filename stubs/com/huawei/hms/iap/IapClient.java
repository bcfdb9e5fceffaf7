/*
 * Stand-in for Huawei Mobile Services in-app purchases (a billing service not served by Maven
 * Central): a store that is there and answers unpaid.
 */
package com.huawei.hms.iap;

import android.app.Activity;
import android.content.Intent;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseReq;
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseResult;
import com.huawei.hms.iap.entity.IsEnvReadyResult;
import com.huawei.hms.iap.entity.OwnedPurchasesReq;
import com.huawei.hms.iap.entity.OwnedPurchasesResult;
import com.huawei.hms.iap.entity.ProductInfo;
import com.huawei.hms.iap.entity.ProductInfoReq;
import com.huawei.hms.iap.entity.ProductInfoResult;
import com.huawei.hms.iap.entity.PurchaseIntentReq;
import com.huawei.hms.iap.entity.PurchaseIntentResult;
import com.huawei.hms.iap.entity.PurchaseResultInfo;
import com.huawei.hms.support.api.client.Status;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The store: signed in and ready; it knows only the products a test gives it (addProduct) and
 * owns nothing. A purchase opens the cashier page, whose answer (RESULT_CANCELED, no data) the
 * app reads back as the user's cancel.
 */
public class IapClient {
    public static final String CASHIER_ACTION = "com.huawei.hms.iap.action.CASHIER";
    private static final Map<String, ProductInfo> products = new ConcurrentHashMap<>();
    private final Activity activity;

    IapClient(Activity activity) {
        this.activity = activity;
    }

    /** A test's own call: the store now sells this product. */
    public static void addProduct(ProductInfo product) {
        products.put(product.getProductId(), product);
    }

    public static void clearProducts() {
        products.clear();
    }

    public Task<IsEnvReadyResult> isEnvReady() {
        // Always ready in this stub, unlike HMS, which fails when no Huawei ID is signed in.
        return Task.success(new IsEnvReadyResult());
    }

    public Task<OwnedPurchasesResult> obtainOwnedPurchases(OwnedPurchasesReq req) {
        return Task.success(new OwnedPurchasesResult());
    }

    public Task<ProductInfoResult> obtainProductInfo(ProductInfoReq req) {
        List<ProductInfo> found = new ArrayList<>();
        for (String id : req.getProductIds()) {
            ProductInfo product = products.get(id);
            if (product != null && product.getPriceType() == req.getPriceType()) {
                found.add(product);
            }
        }
        return Task.success(new ProductInfoResult(found));
    }

    public Task<ConsumeOwnedPurchaseResult> consumeOwnedPurchase(ConsumeOwnedPurchaseReq req) {
        return Task.success(new ConsumeOwnedPurchaseResult(OrderStatusCode.ORDER_PRODUCT_NOT_OWNED));
    }

    public Task<PurchaseIntentResult> createPurchaseIntent(PurchaseIntentReq req) {
        Intent cashier = new Intent(CASHIER_ACTION).putExtra("productId", req.getProductId())
                .putExtra("priceType", req.getPriceType());
        return Task.success(new PurchaseIntentResult(new Status(0, cashier)));
    }

    /** The cashier's answer: its "returnCode" extra (the user's cancel when there is none). */
    public PurchaseResultInfo parsePurchaseResultInfoFromIntent(Intent data) {
        Object code = data == null || data.getExtras() == null ? null : data.getExtras().get("returnCode");
        return new PurchaseResultInfo(code == null ? OrderStatusCode.ORDER_STATE_CANCEL : Integer.parseInt(code.toString()),
                data == null ? null : data.getStringExtra("inAppPurchaseData"),
                data == null ? null : data.getStringExtra("inAppDataSignature"));
    }

    public static class OrderStatusCode {
        public static final int ORDER_STATE_CANCEL = 60000;
        public static final int ORDER_PRODUCT_NOT_OWNED = 60052;
    }
}
