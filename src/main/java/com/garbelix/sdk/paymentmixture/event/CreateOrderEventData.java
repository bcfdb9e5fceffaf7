/*
 * Collects the four fields that create_order sends and writes them out as one JSON object text.
 * The setters may be called in any order before toJson.
 */
package com.garbelix.sdk.paymentmixture.event;

import com.garbelix.sdk.paymentmixture.utils.PLogUtils;

import org.json.JSONObject;

/**
 * What create_order asks the host for: the payment method, the coupon, the item and the currency.
 */
public class CreateOrderEventData {
    private static final String TAG = "CreateOrderEventData";

    private String paymentMethodKey;
    private String couponNo;
    private String itemId;
    private String currency;

    public void setPaymentMethodKey(String paymentMethodKey) {
        this.paymentMethodKey = paymentMethodKey;
    }

    public void setCouponNo(String couponNo) {
        this.couponNo = couponNo;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String toJson() {
        JSONObject json = new JSONObject();
        try {
            // A field that was never set is null, and JSONObject.put with a null value leaves the
            // key out, so the text omits it rather than writing null.
            json.put("key", paymentMethodKey);
            json.put("coupon_no", couponNo);
            json.put("item_id", itemId);
            json.put("currency", currency);
        } catch (Exception e) {
            PLogUtils.e(TAG, "toJson error: " + e.getMessage());
        }
        return json.toString();
    }
}
