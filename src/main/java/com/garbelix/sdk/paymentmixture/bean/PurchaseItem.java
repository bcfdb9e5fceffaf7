package com.garbelix.sdk.paymentmixture.bean;

/**
 * The item being bought: its id, its original price and currency, and the price as shown.
 */
public class PurchaseItem {
    private String itemId;
    /**
     * price and currency have no getters here; itemPrice is the one read back.
     */
    private String price;
    private String currency;
    /**
     * A display string, kept apart from price and currency.
     */
    private String itemPrice;

    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getItemPrice() {
        return itemPrice;
    }

    public void setItemPrice(String itemPrice) {
        this.itemPrice = itemPrice;
    }
}
