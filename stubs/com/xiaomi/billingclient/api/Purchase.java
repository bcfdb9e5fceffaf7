/*
 * Stand-in for Xiaomi GetApps billing (com.xiaomi.billingclient, not served by Maven Central): a
 * store that is there and answers unpaid.
 */
package com.xiaomi.billingclient.api;

import java.util.List;

/** A purchase the store made; this store makes none. */
public class Purchase {
    private String orderId;
    private String purchaseToken;
    private String packageName;
    private List<String> skus;
    private String purchaseTime;
    private String signature;
    private int purchaseState;
    private boolean acknowledged;

    public String getOrderId() {
        return orderId;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public String getPackageName() {
        return packageName;
    }

    public List<String> getSkus() {
        return skus;
    }

    public String getPurchaseTime() {
        return purchaseTime;
    }

    public String getSignature() {
        return signature;
    }

    public int getPurchaseState() {
        return purchaseState;
    }

    public boolean isAcknowledged() {
        return acknowledged;
    }
}
