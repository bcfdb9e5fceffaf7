/*
 * Holds payment screen data: purchase item details and payment methods, each indexed by key in a
 * map built from a list, plus one purchase item. The setters replace the whole map, and the query
 * methods look entries up by that same key.
 */
package com.garbelix.sdk.paymentmixture.bean;

import android.text.TextUtils;

import com.garbelix.sdk.paymentmixture.utils.PLogUtils;

import java.util.HashMap;
import java.util.List;

public class PaymentContentModel {

    private static final String TAG = "PaymentContentModel";
    private HashMap<String, PurchaseItemDetail> detailList;
    private HashMap<String, PaymentMethod> paymentMethodList;
    private PurchaseItem purchaseItem;

    /**
     * Returns the live map, so callers that change it change this model.
     */
    public HashMap<String, PurchaseItemDetail> getDetailList() {
        return detailList;
    }

    /**
     * Builds a new map on each call. The list and its elements must be non-null. Entries with a
     * null or empty key are logged and dropped, and for duplicate keys the later entry replaces
     * the earlier one.
     */
    public void setDetailList(List<PurchaseItemDetail> detailList) {
        this.detailList = new HashMap<>();
        for (PurchaseItemDetail purchaseItemDetail : detailList) {
            if (TextUtils.isEmpty(purchaseItemDetail.getKey())) {
                PLogUtils.e(TAG, "setDetailList: purchase item detail or key is empty");
                continue;
            }
            this.detailList.put(purchaseItemDetail.getKey(), purchaseItemDetail);
        }
    }

    public HashMap<String, PaymentMethod> getPaymentMethodList() {
        return paymentMethodList;
    }

    /**
     * Follows the same rules as setDetailList.
     */
    public void setPaymentMethodList(List<PaymentMethod> paymentMethodList) {
        this.paymentMethodList = new HashMap<>();
        for (PaymentMethod paymentMethod : paymentMethodList) {
            if (TextUtils.isEmpty(paymentMethod.getKey())) {
                PLogUtils.e(TAG, "setPaymentMethodList: payment method or key is empty");
                continue;
            }
            this.paymentMethodList.put(paymentMethod.getKey(), paymentMethod);
        }
    }

    public PurchaseItem getPurchaseItem() {
        return purchaseItem;
    }

    public void setPurchaseItem(PurchaseItem purchaseItem) {
        this.purchaseItem = purchaseItem;
    }

    /**
     * Returns null when the map was never set, is empty, or has no entry for key;
     * queryPaymentMethodItem works the same way.
     */
    public PurchaseItemDetail queryPurchaseItemDetail(String key) {
        if (detailList != null && !detailList.isEmpty()) {
            return detailList.get(key);
        } else {
            return null;
        }
    }

    public PaymentMethod queryPaymentMethodItem(String key) {
        if (paymentMethodList != null && !paymentMethodList.isEmpty()) {
            return paymentMethodList.get(key);
        } else {
            return null;
        }
    }
}
