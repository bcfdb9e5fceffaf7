/*
 * A mutable product record that serializes to a JSON object whose keys match its field names.
 */
package com.garbelix.tsh.pay.bean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A repayment product as the ticket page lists it.
 */
public class GPCProduct {
    public String id;
    public String price;
    public String currencySymbol;
    public String currencyCode;
    public long priceAmountMicros;

    /**
     * Null string fields are left out, because put with a null value removes the key.
     */
    public JSONObject toJson() throws JSONException {
        return new JSONObject().put("id", id).put("price", price).put("currencySymbol", currencySymbol)
                .put("currencyCode", currencyCode).put("priceAmountMicros", priceAmountMicros);
    }
}
