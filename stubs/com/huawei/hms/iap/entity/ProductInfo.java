/*
 * Stand-in for Huawei Mobile Services in-app purchases (a billing service not served by Maven
 * Central): a store that is there and answers unpaid.
 */
package com.huawei.hms.iap.entity;

/** A product of the store: 0 consumable, 1 non-consumable, 2 subscription. */
public class ProductInfo {
    private final String productId;
    private final int priceType;
    private final String productName;
    private final String price;
    private final long microsPrice;
    private final String currency;

    public ProductInfo(String productId, int priceType, String productName, String price, long microsPrice, String currency) {
        this.productId = productId;
        this.priceType = priceType;
        this.productName = productName;
        this.price = price;
        this.microsPrice = microsPrice;
        this.currency = currency;
    }

    public String getProductId() {
        return productId;
    }

    public int getPriceType() {
        return priceType;
    }

    public String getProductName() {
        return productName;
    }

    /**
     * This stub gives the name; HMS returns the product's own description.
     */
    public String getProductDesc() {
        return productName;
    }

    public String getPrice() {
        return price;
    }

    public long getMicrosPrice() {
        return microsPrice;
    }

    public String getCurrency() {
        return currency;
    }

    public String getOriginalLocalPrice() {
        return price;
    }

    public long getOriginalMicroPrice() {
        return microsPrice;
    }
}
