/*
 * Stand-in for the Samsung IAP helper library (a billing service with no Maven artifact): a
 * store that is there and answers unpaid.
 */
package com.samsung.android.sdk.iap.lib.vo;

import org.json.JSONException;
import org.json.JSONObject;

/** A product of the store: type "item" (consumable) or "subscription". */
public class ProductVo {
    private final String itemId;
    private final String type;
    private final String itemName;
    private final Double itemPrice;
    private final String currencyCode;

    public ProductVo(String itemId, String type, String itemName, double itemPrice, String currencyCode) {
        this.itemId = itemId;
        this.type = type;
        this.itemName = itemName;
        this.itemPrice = itemPrice;
        this.currencyCode = currencyCode;
    }

    public String getItemId() {
        return itemId;
    }

    public String getType() {
        return type;
    }

    public String getItemName() {
        return itemName;
    }

    /**
     * This stub gives the item name here, unlike the Samsung library, which keeps a separate
     * description.
     */
    public String getItemDesc() {
        return itemName;
    }

    public Double getItemPrice() {
        return itemPrice;
    }

    public String getItemPriceString() {
        return currencyCode + " " + String.format(java.util.Locale.US, "%.2f", itemPrice);
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public String getJsonString() {
        try {
            return new JSONObject().put("mItemId", itemId).put("mType", type).put("mItemName", itemName)
                    .put("mItemPrice", itemPrice).put("mCurrencyCode", currencyCode).toString();
        } catch (JSONException e) {
            return "{}";
        }
    }
}
