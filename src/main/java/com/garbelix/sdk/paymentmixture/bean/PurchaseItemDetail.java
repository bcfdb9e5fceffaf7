/*
 * Holds the pricing and bonus data for one purchase item, with price, currency and display price
 * all kept as strings. PaymentContentModel indexes these objects by key and drops any whose key is
 * empty.
 */
package com.garbelix.sdk.paymentmixture.bean;

import android.text.TextUtils;

public class PurchaseItemDetail {

    private String bonusIconUrl;
    /**
     * Must be non-empty for PaymentContentModel.setDetailList to keep this entry.
     */
    private String key;
    private String bonusText;
    private String couponNo;
    /**
     * Kept as a string; nothing here parses it or checks it against currency.
     */
    private String price;
    private String currency;
    private String priceDisplay;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getBonusText() {
        return bonusText;
    }

    public void setBonusText(String bonusText) {
        this.bonusText = bonusText;
    }

    public String getBonusIconUrl() {
        return bonusIconUrl;
    }

    public void setBonusIconUrl(String bonusIconUrl) {
        this.bonusIconUrl = bonusIconUrl;
    }

    public String getCouponNo() {
        return couponNo;
    }

    public void setCouponNo(String couponNo) {
        this.couponNo = couponNo;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getPriceDisplay() {
        return priceDisplay;
    }

    public void setPriceDisplay(String priceDisplay) {
        this.priceDisplay = priceDisplay;
    }

    /**
     * Depends only on priceDisplay: null or empty gives false, and any other text gives true,
     * whatever price and currency hold.
     */
    public boolean isAvailable() {
        return !TextUtils.isEmpty(priceDisplay);
    }

    public String toString() {
        return "PurchaseItemDetail{" +
                "bonusIconUrl='" + bonusIconUrl + '\'' +
                ", key='" + key + '\'' +
                ", bonusText='" + bonusText + '\'' +
                ", couponNo='" + couponNo + '\'' +
                ", price='" + price + '\'' +
                ", currency='" + currency + '\'' +
                ", priceDisplay='" + priceDisplay + '\'' +
                '}';
    }
}
