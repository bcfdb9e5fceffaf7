/*
 * Stand-in for the Samsung IAP helper library (a billing service with no Maven artifact): a
 * store that is there and answers unpaid.
 */
package com.samsung.android.sdk.iap.lib.vo;

/** A purchase the store made; this store makes none. */
public class PurchaseVo {
    private String type;
    private boolean isConsumable;
    private String jsonString;
    private String itemId;
    private String purchaseDate;
    private String passThroughParam;
    private String purchaseId;
    private String paymentId;

    public String getType() {
        return type;
    }

    public boolean getIsConsumable() {
        return isConsumable;
    }

    public String getJsonString() {
        return jsonString;
    }

    public String getItemId() {
        return itemId;
    }

    public String getPurchaseDate() {
        return purchaseDate;
    }

    public String getPassThroughParam() {
        return passThroughParam;
    }

    public String getPurchaseId() {
        return purchaseId;
    }

    public String getPaymentId() {
        return paymentId;
    }
}
