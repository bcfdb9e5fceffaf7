package com.garbelix.sdk.paymentmixture.event;

import com.garbelix.sdk.paymentmixture.utils.PLogUtils;

import org.json.JSONObject;

/**
 * Data class for payment method details event data
 * <p>
 * This class represents the data structure for payment method details events,
 * containing the item ID associated with the event. It provides methods for
 * getting/setting the item ID and serializing it to JSON.
 */
public class GetPaymentMethodDetailsEventData {
    private static final String TAG = "GetPaymentMethodDetailsEventData";

    private String itemId;

    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    /**
     * On failure the empty object "{}" is returned rather than null. A null itemId drops the key,
     * since JSONObject.put removes a key for a null value.
     */
    public String toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("item_id", itemId);
        } catch (Exception e) {
            PLogUtils.e(TAG, "toJson error: " + e.getMessage());
        }
        return json.toString();
    }
}
