/*
 * Converts product and price data from four store-specific product types (ProductVo,
 * ProductDetails, ProductInfo, SkuDetails) into one mutable bean with common getters. Each
 * constructor fills the product id, store type, display price, price in micros, currency and an
 * original price. The ProductDetails constructor branches on the product type: for one-time
 * products it reads the single purchase offer and packs discount and limited-quantity data into
 * extendFields as JSON strings. For other types it takes the base price from
 * GetNormalPricingPhase, builds the offer list with GetSkuOffers, and then logs the whole product.
 * getExtendFields later serializes that map for callers.
 */
package com.garbelix.payment.wrapper.sdk.payment.bean;

import android.text.TextUtils;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.ProductDetails;
import com.garbelix.wrapper.util.LogUtils;
import com.huawei.hms.iap.entity.ProductInfo;
import com.samsung.android.sdk.iap.lib.vo.ProductVo;
import com.xiaomi.billingclient.api.SkuDetails;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GPCPaymentClientSkuDetails {

    private static final String TAG = "ClientSkuDetails";
    /**
     * Product identifier as reported by the store object the bean was built from.
     */
    private String sku;
    private String type;
    private String price;

    /**
     * Supplied by the caller in three constructors and copied from the store type in the ProductVo
     * one, while type always comes from the store data or, for ProductInfo, from its price type.
     */
    private String itemType;

    private String json;

    /**
     * Price in millionths of the currency unit, so 4.99 is held as 4990000; it stays 0 when no
     * source value was read.
     */
    private long priceAmountMicros;

    private String priceCurrencyCode;

    private String title;

    private String description;

    private List<GPCPaymentClientOffer> offers;

    /**
     * Price before any discount. Constructors whose source has no separate original price copy
     * price and priceAmountMicros into these two fields.
     */
    private String originalPrice;
    private long originalPriceAmountMicros;

    /**
     * Keys map to JSON text, not nested objects. Only the one-time ProductDetails path writes
     * entries, so every other construction leaves the map empty.
     */
    private Map<String, String> extendFields = new HashMap<>();

    /**
     * Leaves every field null or 0 and extendFields empty, so getExtendFields returns "{}" until a
     * setter or constructor fills data.
     */
    public GPCPaymentClientSkuDetails() {

    }

    /**
     * Builds from a ProductVo, taking both itemType and type from its getType and the JSON text
     * from getJsonString.
     */
    public GPCPaymentClientSkuDetails(ProductVo pr) {
        LogUtils.d(TAG, "GPCPaymentClientSkuDetails");
        itemType = pr.getType();
        sku = pr.getItemId();
        type = pr.getType();
        price = pr.getItemPriceString();
        // Converts the store's decimal price to micros, rounded: 0.99 becomes 990000.
        priceAmountMicros = Math.round(pr.getItemPrice() * 1000000d);
        priceCurrencyCode = pr.getCurrencyCode();

        // ProductVo exposes no separate pre-discount price here, so the original price simply
        // equals the current one.
        originalPrice = price;
        originalPriceAmountMicros = priceAmountMicros;


        title = pr.getItemName();
        description = pr.getItemDesc();
        json = pr.getJsonString();
    }

    /**
     * json is set to a fixed text here, not to any data from productDetails.
     */
    public GPCPaymentClientSkuDetails(String itemType, ProductDetails productDetails) throws JSONException {
        this.itemType = itemType;
        this.sku = productDetails.getProductId();
        this.type = productDetails.getProductType();
        title = productDetails.getTitle();
        description = productDetails.getDescription();
        json = "v5 has not it";

        // Only an exact INAPP match takes the one-time branch; any other product type, including
        // null, is handled as a subscription.
        if (TextUtils.equals(type, BillingClient.ProductType.INAPP)) {
            ProductDetails.OneTimePurchaseOfferDetails oneTimePurchaseOfferDetails = productDetails.getOneTimePurchaseOfferDetails();
            if (oneTimePurchaseOfferDetails != null) {
                this.price = oneTimePurchaseOfferDetails.getFormattedPrice();
                this.priceAmountMicros = oneTimePurchaseOfferDetails.getPriceAmountMicros();
                this.priceCurrencyCode = oneTimePurchaseOfferDetails.getPriceCurrencyCode();

                // Discount data is optional. When present, it becomes one JSON object with
                // full_price_micros and percentage_discount, plus three amount keys when a
                // DiscountAmount exists.
                ProductDetails.OneTimePurchaseOfferDetails.DiscountDisplayInfo discountDisplayInfo = productDetails.getOneTimePurchaseOfferDetails().getDiscountDisplayInfo();
                if (discountDisplayInfo != null) {
                    try {
                        JSONObject obj = new JSONObject();
                        obj.put("full_price_micros", oneTimePurchaseOfferDetails.getFullPriceMicros());
                        obj.put("percentage_discount", discountDisplayInfo.getPercentageDiscount());
                        ProductDetails.OneTimePurchaseOfferDetails.DiscountDisplayInfo.DiscountAmount discountAmount = discountDisplayInfo.getDiscountAmount();
                        if(discountAmount != null){
                            obj.put("discount_amount_micros", discountAmount.getDiscountAmountMicros());
                            LogUtils.d(TAG, "ProductDetails DiscountAmountMicros:" + discountAmount.getDiscountAmountMicros());

                            obj.put("discount_amount_currency_code", discountAmount.getDiscountAmountCurrencyCode());
                            LogUtils.d(TAG, "ProductDetails DiscountAmountCurrencyCode:" + discountAmount.getDiscountAmountCurrencyCode());

                            obj.put("formatted_discountAmount", discountAmount.getFormattedDiscountAmount());
                            LogUtils.d(TAG, "ProductDetails FormattedDiscountAmount:" + discountAmount.getFormattedDiscountAmount());
                        }
                        // The map entry is written only after every put has succeeded, so an
                        // exception drops the whole discount entry instead of storing a partial
                        // object.
                        extendFields.put("discount_display_info", obj.toString());
                    } catch (Exception e) {
                        LogUtils.e(TAG, "getDiscountDisplayInfo", e);
                    }
                }

                // Stored under its own key as a JSON object holding remaining_quantity and
                // maximum_quantity, independent of whether the discount entry was written.
                ProductDetails.OneTimePurchaseOfferDetails.LimitedQuantityInfo limitedQuantityInfo = productDetails.getOneTimePurchaseOfferDetails().getLimitedQuantityInfo();
                if (limitedQuantityInfo != null) {
                    try {
                        JSONObject obj = new JSONObject();
                        obj.put("remaining_quantity", limitedQuantityInfo.getRemainingQuantity());
                        LogUtils.d(TAG, "ProductDetails RemainingQuantity:" + limitedQuantityInfo.getRemainingQuantity());
                        obj.put("maximum_quantity", limitedQuantityInfo.getMaximumQuantity());
                        LogUtils.d(TAG, "ProductDetails MaximumQuantity:" + limitedQuantityInfo.getMaximumQuantity());
                        extendFields.put("limited_quantityInfo", obj.toString());
                    } catch (Exception e) {
                        LogUtils.e(TAG, "getLimitedQuantityInfo", e);
                    }
                }
            }

            // Runs even when the one-time offer is null, in which case both original fields copy
            // the unset values null and 0.
            originalPrice = price;
            originalPriceAmountMicros = priceAmountMicros;
        } else {
            // If no offer has exactly one pricing phase, the price fields stay null and 0 while
            // offers is still built.
            ProductDetails.PricingPhase pricingPhase = GetNormalPricingPhase(productDetails);
            if (pricingPhase != null) {
                this.price = pricingPhase.getFormattedPrice();
                this.priceAmountMicros = pricingPhase.getPriceAmountMicros();
                this.priceCurrencyCode = pricingPhase.getPriceCurrencyCode();

                originalPrice = price;
                originalPriceAmountMicros = priceAmountMicros;


            }

            // Only this branch sets offers, so beans built for one-time products, or by the other
            // constructors, return null from getOffers.
            offers = GetSkuOffers(productDetails);
        }

        // Called last so the log reflects the type value already assigned above.
        logProductDetails(productDetails);
    }

    /**
     * Built from a ProductInfo; description and json are never set on this path and remain null.
     */
    public GPCPaymentClientSkuDetails(String itemType, ProductInfo skuDetails) {
        this.itemType = itemType;
        sku = skuDetails.getProductId();
        // price type 0 is a consumable item, everything else is treated as a subscription
        type = skuDetails.getPriceType() == 0 ? BillingClient.ProductType.INAPP : BillingClient.ProductType.SUBS;
        price = skuDetails.getPrice();
        priceAmountMicros = skuDetails.getMicrosPrice();
        priceCurrencyCode = skuDetails.getCurrency();

        // This source reports its own pre-discount price, so the original values can differ from
        // price and priceAmountMicros.
        originalPrice = skuDetails.getOriginalLocalPrice();
        originalPriceAmountMicros = skuDetails.getOriginalMicroPrice();

        title = skuDetails.getProductName();
    }

    /**
     * Both micros values arrive as strings and are parsed separately, so one bad value does not
     * stop the other fields from being filled.
     */
    public GPCPaymentClientSkuDetails(String itemType, SkuDetails skuDetails) throws JSONException {
        this.itemType = itemType;
        sku = skuDetails.getSku();
        type = skuDetails.getType();
        price = skuDetails.getPrice();
        try {
            // A null or non-numeric string such as "9.99" makes parseLong throw; the exception is
            // logged and priceAmountMicros stays 0.
            priceAmountMicros = Long.parseLong(skuDetails.getPriceAmountMicros());
        } catch (Exception e) {
            LogUtils.e(TAG, "xiao mi SkuDetails priceAmountMicros", e);
        }
        priceCurrencyCode = skuDetails.getPriceCurrencyCode();

        originalPrice = skuDetails.getOriginalPrice();

        try {
            // Same handling as the current price: an unparsable value leaves
            // originalPriceAmountMicros at 0 while originalPrice keeps its text.
            originalPriceAmountMicros = Long.parseLong(skuDetails.getOriginalPriceAmountMicros());
        } catch (Exception e) {
            LogUtils.e(TAG, "xiao mi SkuDetails originalPriceAmountMicros", e);
        }

        title = skuDetails.getTitle();
        description = skuDetails.getDescription();
    }

    /**
     * Maps every subscription offer to a GPCPaymentClientOffer with its token, tags and phases in
     * source order. Returns an empty list, never null, when the product has no offers.
     */
    private List<GPCPaymentClientOffer> GetSkuOffers(ProductDetails productDetails){
        List<GPCPaymentClientOffer> response = new ArrayList<>();
        List<ProductDetails.SubscriptionOfferDetails> subscriptionOfferDetailsList = productDetails.getSubscriptionOfferDetails();
        if(subscriptionOfferDetailsList != null && subscriptionOfferDetailsList.size() > 0){
            for (ProductDetails.SubscriptionOfferDetails subscriptionOfferDetails: subscriptionOfferDetailsList) {
                GPCPaymentClientOffer offer = new GPCPaymentClientOffer();
                offer.setOfferToken(subscriptionOfferDetails.getOfferToken());
                offer.setOfferTags(subscriptionOfferDetails.getOfferTags());
                List<GPCPaymentClientPricingPhase> pricingPhases = new ArrayList<>();
                // The empty list is attached first and filled afterwards through the same
                // reference, so the offer ends up holding all phases added below.
                offer.setPricingPhases(pricingPhases);
                ProductDetails.PricingPhases phases = subscriptionOfferDetails.getPricingPhases();
                if(phases != null && phases.getPricingPhaseList() != null && phases.getPricingPhaseList().size() > 0){
                    for (ProductDetails.PricingPhase pricingPhase: phases.getPricingPhaseList()) {
                        pricingPhases.add(new GPCPaymentClientPricingPhase(
                                pricingPhase.getFormattedPrice(),
                                pricingPhase.getPriceAmountMicros(),
                                pricingPhase.getPriceCurrencyCode(),
                                pricingPhase.getBillingPeriod(),
                                pricingPhase.getBillingCycleCount(),
                                pricingPhase.getRecurrenceMode()
                        ));
                    }
                }
                // Offers are added even when they have no pricing phases, keeping the result the
                // same length as the source offer list.
                response.add(offer);
            }
        }

        return response;
    }

    /**
     * Scans offers in order and returns the only phase of the first offer with exactly one phase.
     * For example, offers shaped [trial, monthly] and [monthly] yield the second offer's monthly
     * phase, and no match returns null.
     */
    private ProductDetails.PricingPhase GetNormalPricingPhase(ProductDetails productDetails){
        List<ProductDetails.SubscriptionOfferDetails> subscriptionOfferDetailsList = productDetails.getSubscriptionOfferDetails();
        if(subscriptionOfferDetailsList != null && subscriptionOfferDetailsList.size() > 0){
            for (ProductDetails.SubscriptionOfferDetails subscriptionOfferDetails: subscriptionOfferDetailsList) {
                ProductDetails.PricingPhases phases = subscriptionOfferDetails.getPricingPhases();
                // an offer with a single pricing phase is the regular (non-introductory) price
                if(phases != null && phases.getPricingPhaseList() != null && phases.getPricingPhaseList().size() == 1){
                    return phases.getPricingPhaseList().get(0);
                }
            }
        }
        return null;
    }

    /**
     * Debug dump of the product. The INAPP branch prints the one-time offer if present; otherwise
     * it prints every subscription offer and each of its pricing phases.
     */
    private void logProductDetails(ProductDetails productDetails){
        LogUtils.d(TAG, "===========================================================");
        LogUtils.d(TAG, "ProductDetails-ProductId:" + productDetails.getProductId());
        LogUtils.d(TAG, "ProductDetails-Name:" + productDetails.getName());
        LogUtils.d(TAG, "ProductDetails-Title:" + productDetails.getTitle());
        LogUtils.d(TAG, "ProductDetails-Description:" + productDetails.getDescription());
        LogUtils.d(TAG, "ProductDetails-ProductType:" + productDetails.getProductType());
        if (TextUtils.equals(type, BillingClient.ProductType.INAPP)) {
            LogUtils.d(TAG, "------------ INAPP");
            ProductDetails.OneTimePurchaseOfferDetails oneTimePurchaseOfferDetails = productDetails.getOneTimePurchaseOfferDetails();
            if(oneTimePurchaseOfferDetails != null){
                LogUtils.d(TAG, "ProductDetails-OneTimePurchaseOfferDetails-FormattedPrice:" + oneTimePurchaseOfferDetails.getFormattedPrice());
                LogUtils.d(TAG, "ProductDetails-OneTimePurchaseOfferDetails-PriceAmountMicros:" + oneTimePurchaseOfferDetails.getPriceAmountMicros());
                LogUtils.d(TAG, "ProductDetails-OneTimePurchaseOfferDetails-PriceCurrencyCode:" + oneTimePurchaseOfferDetails.getPriceCurrencyCode());
            }
        }
        else{
            LogUtils.d(TAG, "------------ SUBS");
            for (ProductDetails.SubscriptionOfferDetails subscriptionOfferDetails: productDetails.getSubscriptionOfferDetails()) {
                LogUtils.d(TAG, "--------");
                LogUtils.d(TAG, "ProductDetails-SubscriptionOfferDetails-OfferToken:" + subscriptionOfferDetails.getOfferToken());
                LogUtils.d(TAG, "ProductDetails-SubscriptionOfferDetails-OfferTags:" + listToString(subscriptionOfferDetails.getOfferTags()));
                for (ProductDetails.PricingPhase pricingPhase: subscriptionOfferDetails.getPricingPhases().getPricingPhaseList()) {
                    LogUtils.d(TAG, "------");
                    LogUtils.d(TAG, "ProductDetails-SubscriptionOfferDetails-FormattedPrice:" + pricingPhase.getFormattedPrice());
                    LogUtils.d(TAG, "ProductDetails-SubscriptionOfferDetails-PriceAmountMicros:" + pricingPhase.getPriceAmountMicros());
                    LogUtils.d(TAG, "ProductDetails-SubscriptionOfferDetails-PriceCurrencyCode:" + pricingPhase.getPriceCurrencyCode());

                    LogUtils.d(TAG, "ProductDetails-SubscriptionOfferDetails-BillingPeriod:" + pricingPhase.getBillingPeriod());
                    LogUtils.d(TAG, "ProductDetails-SubscriptionOfferDetails-BillingCycleCount:" + pricingPhase.getBillingCycleCount());
                    LogUtils.d(TAG, "ProductDetails-SubscriptionOfferDetails-RecurrenceMode:" + pricingPhase.getRecurrenceMode());
                }
            }
        }
        LogUtils.d(TAG, "===========================================================");


    }

    /**
     * Concatenates the tags with no separator, so ["a", "b"] logs as "ab" and an empty list logs
     * as an empty string.
     */
    private String listToString(List<String> strings){
        Iterator<String> iterator = strings.iterator();
        String tmp = "";
        while (iterator.hasNext()) {
            tmp += iterator.next();
        }

        return tmp;
    }

    /**
     * Returns "{}" for an empty or null map, and also if building the JSONObject throws.
     */
    public String getExtendFields(){
        if(extendFields == null || extendFields.isEmpty()){
            return "{}";
        }
        try{
            // Values stay strings, so nested data is escaped: a discount entry serializes as
            // {"discount_display_info":"{\"full_price_micros\":...}"}, and callers must parse each
            // value again.
            JSONObject jsonObject = new JSONObject(extendFields);
            return jsonObject.toString();
        }catch (Exception e){
            e.printStackTrace();
        }

        return "{}";
    }

    public String getSku() {
        return sku;
    }

    public String getType() {
        return type;
    }

    public String getPrice() {
        return price;
    }

    public String getItemType() {
        return itemType;
    }

    public String getJson() {
        return json;
    }

    public long getPriceAmountMicros() {
        return priceAmountMicros;
    }

    public String getPriceCurrencyCode() {
        return priceCurrencyCode;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getOriginalPrice() {
        return originalPrice;
    }

    public long getOriginalPriceAmountMicros() {
        return originalPriceAmountMicros;
    }

    public List<GPCPaymentClientOffer> getOffers() {
        return offers;
    }

    /**
     * Setters exist for the scalar fields only; offers and extendFields can be set only by the
     * constructors.
     */
    public void setItemType(String itemType) {
        this.itemType = itemType;
    }

    public void setSku(String sku) {
        this.sku = sku;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setPriceAmountMicros(long priceAmountMicros) {
        this.priceAmountMicros = priceAmountMicros;
    }

    public void setOriginalPrice(String originalPrice) {
        this.originalPrice = originalPrice;
    }

    public void setOriginalPriceAmountMicros(long originalPriceAmountMicros) {
        this.originalPriceAmountMicros = originalPriceAmountMicros;
    }

    public void setPriceCurrencyCode(String priceCurrencyCode) {
        this.priceCurrencyCode = priceCurrencyCode;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setJson(String json) {
        this.json = json;
    }

    /**
     * Shows only the json field, so beans built from ProductInfo or SkuDetails print as
     * "SkuDetails:null".
     */
    @Override
    public String toString() {
        return "SkuDetails:" + json;
    }
}
