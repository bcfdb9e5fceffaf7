package com.garbelix.sdk.paymentmixture.event;

import com.garbelix.sdk.paymentmixture.utils.PLogUtils;

import org.json.JSONObject;

/**
 * What pay_with_original hands the host: the item and the store payment method to buy it with.
 */
public class NativePurchaseEventData {
    private static final String TAG = "NativePurchaseEventData";

    /**
     * A null item id or key is left out of the JSON.
     */
    private String itemId;
    private String key;

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String toJson() {
        JSONObject json = new JSONObject();
        try {
            // put with a null value removes the key, so "item_id" can be absent.
            json.put("item_id", itemId);
            json.put("key", key);
        } catch (Exception e) {
            PLogUtils.e(TAG, "toJson error: " + e.getMessage());
        }
        return json.toString();
    }
}
