/*
 * Normalizes a purchase from several store SDKs into one flat record. Each constructor maps one
 * source onto the same fields: Google Play Billing Purchase, Samsung PurchaseVo or OwnedProductVo,
 * Xiaomi Purchase, RuStore ProductPurchase, a raw JSON string, or another instance. Fields a
 * source lacks stay at their defaults. Fields that differ by source are token versus
 * purchaseToken, purchaseTime versus purchaseDate, and sku beside the skus list. isPending reads
 * the stored state with Google Play's meaning whichever store filled it.
 */
package com.garbelix.payment.wrapper.sdk.payment.bean;

import com.android.billingclient.api.Purchase;
import com.garbelix.wrapper.util.LogUtils;
import com.samsung.android.sdk.iap.lib.vo.OwnedProductVo;
import com.samsung.android.sdk.iap.lib.vo.PurchaseVo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import ru.rustore.sdk.pay.model.ProductPurchase;
import ru.rustore.sdk.pay.model.ProductPurchaseStatus;

public class GPCPaymentClientPurchase {
    private static final String TAG = "GPCPaymentClientPurchase";

    /**
     * Item type string: the JSON and RuStore constructors store "inapp", Google and Xiaomi take
     * the caller's value, and Samsung takes getType().
     */
    private String itemType;
    private String sku;
    /**
     * Purchase token from Google Play, Xiaomi or the purchaseToken JSON key; the Xiaomi and copy
     * constructors also fill purchaseToken.
     */
    private String token;
    private String orderId;
    private String packageName;
    /**
     * Google's value is milliseconds since the epoch; Xiaomi's is parsed from a string, and 0
     * means unset or unparsable.
     */
    private long purchaseTime;
    private String developerPayload;
    private String originalJson;
    private String signature;
    private boolean isAutoRenewing;
    private boolean isAcknowledged;
    /**
     * Raw purchase state number; sources that never set it leave 0.
     */
    private int state;

    /**
     * Starts as an empty list. The Google and Xiaomi constructors replace it with the SDK's list,
     * so it can become null there; the RuStore constructor adds the single product id.
     */
    private List<String> skus = new ArrayList<String>();


    // 用于标识是否是消耗型产品
    private boolean isConsumable;
    // 用于Samsung三方平台的PurchaseInfo
    private String purchaseId;
    private String purchaseDate;
    private String purchaseToken;


    public GPCPaymentClientPurchase() {
    }

    /**
     * Copies field by field; skus stays a new empty list, and isConsumable, purchaseId and
     * purchaseDate keep their defaults. A null argument throws NullPointerException on the first
     * read.
     */
    public GPCPaymentClientPurchase(GPCPaymentClientPurchase purchase) throws JSONException {
        this.itemType = purchase.itemType;
        this.originalJson = purchase.getOriginalJson();
        this.orderId = purchase.getOrderId();
        this.packageName = purchase.getPackageName();
        this.sku = purchase.getSku();
        this.purchaseTime = purchase.getPurchaseTime();
        this.developerPayload = purchase.getDeveloperPayload();
        this.token = purchase.getToken();
        this.isAutoRenewing = purchase.isAutoRenewing();
        this.signature = purchase.getSignature();
        this.state = purchase.getState();
        this.isAcknowledged = purchase.isAcknowledged();
        this.purchaseToken = purchase.getPurchaseToken();
    }

    //samsung
    public GPCPaymentClientPurchase(PurchaseVo purchase) throws JSONException {
        // Samsung maps getPaymentId to orderId and getPassThroughParam to developerPayload. token,
        // signature, packageName and purchaseTime stay unset, and state stays 0, so isPending is
        // false. isAcknowledged stays false.
        this.itemType = purchase.getType();
        this.isConsumable = purchase.getIsConsumable();
        this.originalJson = purchase.getJsonString();
        this.sku = purchase.getItemId();
        this.purchaseDate = purchase.getPurchaseDate();
        this.developerPayload = purchase.getPassThroughParam();
        this.purchaseId = purchase.getPurchaseId();
        this.orderId = purchase.getPaymentId();
    }

    //samsung owned products
    public GPCPaymentClientPurchase(OwnedProductVo purchase) throws JSONException {
        this.itemType = purchase.getType();
        this.isConsumable = purchase.getIsConsumable();
        this.originalJson = purchase.getJsonString();
        this.sku = purchase.getItemId();
        this.purchaseDate = purchase.getPurchaseDate();
        this.developerPayload = purchase.getPassThroughParam();
        this.purchaseId = purchase.getPurchaseId();
        this.orderId = purchase.getPaymentId();
    }

    //google-play-billing
    public GPCPaymentClientPurchase(String itemType, Purchase purchase) throws JSONException {
        // The token goes into token, not purchaseToken, and isConsumable stays false whatever
        // itemType says.
        this.itemType = itemType;
        this.originalJson = purchase.getOriginalJson();
        this.orderId = purchase.getOrderId();
        this.packageName = purchase.getPackageName();
        // sku takes the first product; a null or empty list leaves sku null, while skus below
        // still takes whatever getProducts returned.
        if (purchase.getProducts() != null && purchase.getProducts().size() > 0) {
            this.sku = purchase.getProducts().get(0);
            LogUtils.i(TAG, "set sku: " + this.sku);
        }
        this.skus = purchase.getProducts();
        this.purchaseTime = purchase.getPurchaseTime();
        this.developerPayload = purchase.getDeveloperPayload();
        this.token = purchase.getPurchaseToken();
        this.isAutoRenewing = purchase.isAutoRenewing();
        this.signature = purchase.getSignature();
        this.state = purchase.getPurchaseState();
        this.isAcknowledged = purchase.isAcknowledged();
    }

    // fields are parsed from the raw purchase JSON
    public GPCPaymentClientPurchase(String type, String originalJson, String signature) {
        this.itemType = type;
        // Only the exact string "inapp" marks the purchase consumable; any other type, including
        // null, gives false.
        this.isConsumable = "inapp".equals(type);
        this.originalJson = originalJson;
        this.signature = signature;
        try {
            // If the text cannot be parsed this throws, and every field in the block stays null or
            // zero. Once parsed, each key is read by a helper that falls back on its own, so a
            // missing key spoils only that field.
            JSONObject json = new JSONObject(this.originalJson);
            // The order id is read from the payOrderId key, not orderId.
            this.orderId = getStringValue(json, "payOrderId");
            this.packageName = getStringValue(json, "packageName");
            this.sku = getStringValue(json, "productId");
            this.purchaseTime = getLongValue(json, "purchaseTime");
            this.developerPayload = getStringValue(json, "developerPayload");
            this.token = getStringValue(json, "purchaseToken");
            this.isAutoRenewing = getBooleanValue(json, "autoRenewing");
            this.state = getIntValue(json, "purchaseState");
        } catch (Exception e) {
            LogUtils.e(TAG, "", e);
        }
        // Set to true whether or not parsing succeeded.
        this.isAcknowledged = true;
    }

    //xiaomi
    public GPCPaymentClientPurchase(String itemType, com.xiaomi.billingclient.api.Purchase purchase) throws JSONException {
        // Ends with token and purchaseToken holding the same value; originalJson and
        // developerPayload stay null.
        this.itemType = itemType;
        this.orderId = purchase.getOrderId();
        this.purchaseToken = purchase.getPurchaseToken();
        this.packageName = purchase.getPackageName();
        if (purchase.getSkus() != null && purchase.getSkus().size() > 0) {
            this.sku = purchase.getSkus().get(0);
            LogUtils.i(TAG, "set sku: " + this.sku);
        }
        this.skus = purchase.getSkus();

        try {
            // The SDK gives the time as a string; a null or non-numeric value is logged and leaves
            // purchaseTime at 0.
            purchaseTime = Long.parseLong(purchase.getPurchaseTime());
        } catch (Exception e) {
            LogUtils.e(TAG,"xiao mi SkuDetails priceAmountMicros",e);
        }
        this.token = purchase.getPurchaseToken();

        this.signature = purchase.getSignature();
        this.state = purchase.getPurchaseState();
        this.isAcknowledged = purchase.isAcknowledged();
    }

    //rustore: a paid purchase is acknowledged once the store confirms it
    public GPCPaymentClientPurchase(ProductPurchase purchase) {
        // Every RuStore purchase is stored as a consumable "inapp" item; token, purchaseTime and
        // state stay unset, so isPending returns false.
        this.itemType = "inapp";
        this.isConsumable = true;
        this.purchaseId = purchase.getPurchaseId().getValue();
        this.sku = purchase.getProductId().getValue();
        // skus ends up holding exactly this one product id, since it started empty.
        this.skus.add(this.sku);
        this.orderId = purchase.getOrderId() == null ? null : purchase.getOrderId().getValue();
        this.isAcknowledged = purchase.getStatus() == ProductPurchaseStatus.CONFIRMED;
    }

    /**
     * Returns "" when the key is absent; org.json's getString also turns a non-string value, such
     * as a number, into its text.
     */
    private String getStringValue(JSONObject json, String key) {
        String val = "";
        try {
            val = json.getString(key);
        } catch (Exception e) {
            LogUtils.e(TAG, "", e);
        }
        return val;
    }

    /**
     * Returns 0 when the key is absent or its value is neither a number nor a numeric string.
     */
    private long getLongValue(JSONObject json, String key) {
        long val = 0;
        try {
            val = json.getLong(key);
        } catch (Exception e) {
            LogUtils.e(TAG, "", e);
        }
        return val;
    }

    private boolean getBooleanValue(JSONObject json, String key) {
        boolean val = false;
        try {
            val = json.getBoolean(key);
        } catch (Exception e) {
            LogUtils.e(TAG, "", e);
        }
        return val;
    }

    private int getIntValue(JSONObject json, String key) {
        int val = 0;
        try {
            val = json.getInt(key);
        } catch (Exception e) {
            LogUtils.e(TAG, "", e);
        }
        return val;
    }

    public String getItemType() {
        return itemType;
    }

    public void setItemType(String itemType) {
        this.itemType = itemType;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getSku() {
        return sku;
    }

    public void setSku(String sku) {
        this.sku = sku;
    }

    /**
     * Logs each entry and returns the stored list itself, not a copy, so callers' changes reach
     * this object; it can be null.
     */
    public List<String> getSkus() {
        if (null != skus) {
            for (String sku : skus) {
                LogUtils.d(TAG, "getSkus-sku:" + sku);
            }
        }
        return skus;
    }

    /**
     * Keeps the given list itself, null included, after logging each entry.
     */
    public void setSkus(List<String> skus) {
        if (null != skus) {
            for (String sku : skus) {
                LogUtils.d(TAG, "setSkus-sku:" + sku);
            }
        }

        this.skus = skus;
    }

    public long getPurchaseTime() {
        return purchaseTime;
    }

    public void setPurchaseTime(long purchaseTime) {
        this.purchaseTime = purchaseTime;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    public void setDeveloperPayload(String developerPayload) {
        this.developerPayload = developerPayload;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public void setOriginalJson(String originalJson) {
        this.originalJson = originalJson;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public boolean isAutoRenewing() {
        return isAutoRenewing;
    }

    public void setIsAutoRenewing(boolean autoRenewing) {
        isAutoRenewing = autoRenewing;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public boolean isAcknowledged() {
        return isAcknowledged;
    }

    public void setIsAcknowledged(boolean acknowledged) {
        isAcknowledged = acknowledged;
    }

    /**
     * Compares with Google Play's PENDING state whatever store filled the object; the default
     * state 0 is never pending.
     */
    public boolean isPending() {
        return state == Purchase.PurchaseState.PENDING;
    }

    public boolean isConsumable() {
        return isConsumable;
    }

    public void setConsumable(boolean consumable) {
        isConsumable = consumable;
    }

    public String getPurchaseId() {
        return purchaseId;
    }

    public void setPurchaseId(String purchaseId) {
        this.purchaseId = purchaseId;
    }

    public String getPurchaseDate() {
        return purchaseDate;
    }

    public void setPurchaseDate(String purchaseDate) {
        this.purchaseDate = purchaseDate;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public void setPurchaseToken(String purchaseToken) {
        this.purchaseToken = purchaseToken;
    }

    @Override
    public String toString() {
        // Prints only the type and raw JSON, so purchases built without JSON, such as RuStore
        // ones, print null there.
        return "PurchaseInfo(type:" + itemType + "):" + originalJson;
    }

}
