package com.garbelix.tsh.pay.bean;

/**
 * The item a player repays: its product id.
 */
public class GPCRepaymentItem {
    public String id;

    /**
     * Carries the product id only; price and currency are not included.
     */
    public GPCRepaymentItem(String id) {
        this.id = id;
    }
}
